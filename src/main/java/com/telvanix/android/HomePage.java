package com.telvanix.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.telvanix.android.config.AppConfig;
import com.telvanix.android.config.TrackingConfig;
import com.telvanix.android.utils.TelvanixDialog;
import com.telvanix.android.utils.TelvanixWebService;
import com.telvanix.android.utils.Logger;
import com.telvanix.android.utils.Utility;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Landing screen with sign-in and register buttons. When opened from a custom URL it pulls a GUID
 * out of the URL, looks for that share among the logged-in user's received documents, and opens
 * the viewer if the share can still be viewed.
 */
@SuppressLint("SimpleDateFormat")
public class HomePage extends LockedFragmentActivity {
    
    private String guid;
    private String fileName;
    private int timeFull;
    private int timeRemaining;
    
    private Button loginButton;
    private Button registerButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		this.setContentView(R.layout.activity_home_page);
		// FLAG_SECURE blocks screenshots and hides the window content in the recent-apps preview.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, 
				WindowManager.LayoutParams.FLAG_SECURE);

		this.guid = null;
		this.loginButton = (Button) this.findViewById(R.id.sign_in_button);
		this.registerButton = (Button) this.findViewById(R.id.register_button);

		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoginActivity();
			}
		});
		
		registerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRegisterActivity();
			}
		});
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume with the same launch intent, so the URL check and the
        // DONE_VIEWING check repeat each time the screen comes back. Both are skipped while a
        // passcode screen is opening or when isValidVersion returns false.
        if (!this.isOpeningPasscode()) {
        	if (this.isValidVersion())
        	{
        		this.checkCustomURL();
        		this.checkDoneViewing();
        	}
        }    
    }
    
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Sends any queued Mixpanel events before the activity is destroyed.
		TrackingConfig.mMixpanelAPI.flush();
		super.onDestroy();
	}
	
	private void checkCustomURL() {
		Intent i = this.getIntent();
		Uri uri = i.getData();
		
		// Process custom URL here
		if (uri != null) {
			Logger.logDebug("CUSTOM URL");
			String guidEmail = uri.toString();
			// The GUID is normally the last path segment, e.g. ".../abc123" gives "abc123". A
			// segment holding "%40" (an encoded '@') is treated as an e-mail instead.
			String lastPart = guidEmail.substring(guidEmail.lastIndexOf("/")+1);
			if (!lastPart.contains("%40"))
			{
				this.guid = lastPart;
				Logger.logDebug(this.guid);
			}
			else
			{
				// Last segment is an e-mail, the GUID is the segment before it
				guidEmail = guidEmail.substring(0, guidEmail.lastIndexOf("/"));
				// For example ".../abc123/a%40b.com" gives "abc123".
				this.guid = guidEmail.substring(guidEmail.lastIndexOf("/")+1);
				Logger.logDebug(this.guid);
			}
			
			// If the user is not logged in redirect to login
			if (TelvanixWebService.isLogin())
			{
				// Listing received documents needs a login. Without one, the GUID stays in the
				// field and is passed to the login screen as the "GUID" extra.
				CheckDocumentTask task = new CheckDocumentTask();
	        	task.execute();
			}
			else
			{
				Utility.showToast(this, this.getResources().getString(R.string.message_customurl_not_login), Toast.LENGTH_LONG);
				this.startLoginActivity();
			}
		} else
			this.guid = null;
	}
	
	private void checkDoneViewing() {
		// Check if returning from viewer
		Intent intent = this.getIntent();
		// An intent carrying DONE_VIEWING=true backs out of this screen instead of showing it.
		boolean isReturn = intent.getBooleanExtra("DONE_VIEWING", false);
		if (isReturn)
			this.onBackPressed();
	}
	
	private void startViewer() {
		OpenViewerTask viewTask = new OpenViewerTask();
		// Only params[0] is used by the task. onPostExecute reads fileName, timeFull and
		// timeRemaining from the fields, so CheckDocumentTask must set them before this runs.
		viewTask.execute(this.guid, this.fileName);
	}
	
	protected void startRegisterActivity() {
		Intent registerIntent = new Intent(this, RegisterActivity.class);
		if (this.guid != null)
			registerIntent.putExtra("GUID", this.guid);
		// NO_HISTORY drops the register screen from the back stack once the user leaves it.
		registerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		this.startActivity(registerIntent);
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	protected void startLoginActivity() {
		Intent loginIntent= new Intent(this, LoginActivity.class);
		if (this.guid != null)
			loginIntent.putExtra("GUID", this.guid);
		this.startActivity(loginIntent);
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
	
    /**
     * Fetches file info for the GUID and opens the viewer only when RenderStatus is "Rendered" and
     * PageCount is above zero. Any network, URL or JSON failure comes back as null.
     */
    private class OpenViewerTask extends AsyncTask<String, Void, String> {
    	
    	Dialog openingDialog;
    	
        @Override
        protected void onPreExecute() {
        	openingDialog = TelvanixDialog.createDialog(HomePage.this, null);
        	openingDialog.show();
        	
        }
    	
        @Override
        protected String doInBackground(String... params) {
            try {
                return TelvanixWebService.getFileInfo(params[0]); 
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String str) {
        	openingDialog.cancel();
        	
        	try {
	        	if (str == null)
	            {
	        		TelvanixDialog.showMsgDialog(HomePage.this, AppConfig.noNetworkMsg);
	            }
	        	else if (str.startsWith("Error"))
	        	{
	        		TelvanixDialog.showMsgDialog(HomePage.this, str);
	        	}
	        	else
	        	{
		        	JSONObject jObject = new JSONObject(str);	
		        	
		        	JSONObject object = jObject.getJSONObject("FileInfo");	
	                
		            if(object != null)
		            {
		            	// A document that is not yet rendered shows its current status. A rendered
		            	// document with PageCount 0 does nothing.
		            	if(!object.getString("RenderStatus").equals("Rendered"))
	                	{
	                		TelvanixDialog.showMsgDialog(HomePage.this,
	                				String.format(HomePage.this.getResources().getString(R.string.message_open_error_doc_not_ready), object.getString("RenderStatus")));
	                	}
		            	else if (object.getInt("PageCount") > 0)
		            	{
		            		Intent intent = new Intent(HomePage.this, ViewerActivity.class);
							intent.putExtra("GUID", guid);
							intent.putExtra("PAGE COUNT", object.getInt("PageCount"));
							intent.putExtra("FILE NAME", fileName);
							// A value of -1 here means the share has no self-destruct timer.
							intent.putExtra("TIME LEFT", timeRemaining);
							intent.putExtra("FROM URL", true);
							intent.putExtra("TIME FULL", timeFull);
							HomePage.this.startActivity(intent);
							HomePage.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		            	}
		            	
	                }
			        	       		
	        		
	        	}
        	} catch (JSONException e) {
        		// The raw response is appended to the general error message.
        		TelvanixDialog.showMsgDialog(HomePage.this, HomePage.this.getResources().getString(R.string.message_open_error_general) + str);
            }
        }
    }
    
    /**
     * Lists the user's received documents and handles the first entry whose ShareGuid equals guid.
     * Every message shown here backs out of this screen when the dialog is cancelled.
     */
    private class CheckDocumentTask extends AsyncTask<Void, Void, String> {
    	
    	Dialog openingDialog;
    	
        @Override
        protected void onPreExecute() {
        	openingDialog = TelvanixDialog.createDialog(HomePage.this, null);
        	openingDialog.show();
        	
        }
    	
        @Override
        protected String doInBackground(Void... params) {
            try {
                return TelvanixWebService.getReceivedDoc(); 
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String str) {
        	openingDialog.cancel();
        	
            if (str == null)
            {
            	TelvanixDialog.showMsgDialog(HomePage.this, AppConfig.noNetworkMsg, new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        HomePage.this.onBackPressed();
                    }
                });
            }
            else if (str.startsWith("Error: No receive records found"))
            {
            	TelvanixDialog.showMsgDialog(HomePage.this, HomePage.this.getResources().getString(R.string.message_customurl_wrong_recipient), new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        HomePage.this.onBackPressed();
                    }
                });
            }
            else if (str.startsWith("Error"))
            {
                 TelvanixDialog.showMsgDialog(HomePage.this, str, new OnCancelListener() {
                     @Override
                     public void onCancel(DialogInterface dialog) {
                         HomePage.this.onBackPressed();
                     }
                 });
            }
            else
            {
            	try {
                	JSONObject jObject = new JSONObject(str);	
                	
    	            JSONArray receiveArray = jObject.getJSONArray("Receives");
    	            if (receiveArray.length() == 0)
    	            {
    	            	TelvanixDialog.showMsgDialog(HomePage.this, HomePage.this.getResources().getString(R.string.message_customurl_wrong_recipient), new OnCancelListener() {
    	                    @Override
    	                    public void onCancel(DialogInterface dialog) {
    	                        HomePage.this.onBackPressed();
    	                    }
    	                });
    	            }
    	            else
    	            {
    		            for(int i = 0; i < receiveArray.length(); i++) {	                	
    		                try {	                
    		                    JSONObject object = receiveArray.getJSONObject(i);
    		                    
    		                    String recvGuid = object.getString("ShareGuid");
    		                    
    		                    if (recvGuid.equals(guid))
    		                    {
    		                    	String shareStatus = object.getString("ShareStatus");
    		                    	// Shares with status Deleted or Killed are reported as
    		                    	// disabled and never opened.
    		                    	if (!shareStatus.equals("Deleted") &&
    		                    		!shareStatus.equals("Killed"))
    		                    	{
    			                    	fileName = object.getString("DocumentPath");
    			                    	// Keeps only the file name after the last '/' in
    			                    	// DocumentPath.
    			                    	fileName = fileName.substring(fileName.lastIndexOf("/")+1);
    			                    	Logger.logDebug(fileName);
    	                    	
    			                    	timeFull = object.getInt("DestructSeconds");
    			                    	
    			                    	// -1 means no timer. timeRemaining stays -1, and the
    			                    	// expiry check below skips it.
    			                    	if (timeFull == -1)
    			                    	{
    			                    		timeRemaining = timeFull;
    			                    	}
    			                    	else if (object.getInt("ViewCount") == 0 || object.getString("ViewFirstTime").equalsIgnoreCase("0001-01-01T08:00:00+08:00"))
    			                    	{
    			                    		timeRemaining = timeFull;
    			                    	}
    			                    	else
    			                    	{
    			                    		// The pattern requires milliseconds and a zone offset.
    			                    		// A ViewFirstTime without them throws ParseException,
    			                    		// which skips this entry, so the user ends up at the
    			                    		// wrong-recipient message.
    			                    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
    					        	        Date firstTime = sdf.parse(object.getString("ViewFirstTime"));
    					        	        Date currentTime = new Date();
    						        	        
    						        	    // Example: DestructSeconds 3600 with a first view 1000
    						        	    // s ago leaves 2600 s. The result goes to zero or
    						        	    // below once the time has run out.
    						        	    int timePassed = (int) ((currentTime.getTime() - firstTime.getTime()) / 1000);
    						        	    timeRemaining = timeFull - timePassed;
    			                    	}
    			                    	
    			                    	if ((timeFull != -1) && (timeRemaining <= 0))
    									{
    										TelvanixDialog.showMsgDialog(HomePage.this, HomePage.this.getResources().getString(R.string.message_customurl_destructed), new OnCancelListener() {
    						                    @Override
    						                    public void onCancel(DialogInterface dialog) {
    						                        HomePage.this.onBackPressed();
    						                    }
    						                });
    									}
    			                    	else
    			                    	{
    			                    		startViewer();
    			                    	}
    		                    	}
    		                    	else
    		                    	{
    		                    		TelvanixDialog.showMsgDialog(HomePage.this, HomePage.this.getResources().getString(R.string.message_customurl_disabled), new OnCancelListener() {
    					                    @Override
    					                    public void onCancel(DialogInterface dialog) {
    					                        HomePage.this.onBackPressed();
    					                    }
    					                });
    		                    	}		                    		
    		                    	// Only the first matching entry is handled. Later entries with
    		                    	// the same GUID are ignored.
    		                    	return;
    		                    }	                    
    		                    
    		                } catch (JSONException e) {
    		                    // A malformed entry is skipped and the search continues with the
    		                    // next one.
    		                    e.printStackTrace();
    		                } catch (ParseException e) {
    							e.printStackTrace();
    						}	                    
    		            }
    	
    		            // Reached when no entry matched, or when the matching entry failed to
    		            // parse.
    		            TelvanixDialog.showMsgDialog(HomePage.this, HomePage.this.getResources().getString(R.string.message_customurl_wrong_recipient), new OnCancelListener() {
    	                    @Override
    	                    public void onCancel(DialogInterface dialog) {
    	                        HomePage.this.onBackPressed();
    	                    }
    	                });
    	            }
            	} catch (JSONException e) {
            		// If the outer JSON cannot be parsed, the loading dialog is already closed and
            		// no message is shown.
            		e.printStackTrace();
            	}
            }
        }
    }
}
