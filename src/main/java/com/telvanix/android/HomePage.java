package com.telvanix.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Landing screen with the sign-in choices: e-mail, Facebook, Google+ and LinkedIn, and register.
 * A share link that arrives here opens in UserActivity once the user is signed in; the social
 * login tasks and the e-mail login carry a pending link or push payload on.
 */
@SuppressLint("SimpleDateFormat")
public class HomePage extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	
	// Request code of the Google account resolution
	private static final int REQUEST_GOOGLE_SIGN_IN = 9000;
	
	static GoogleApiClient googleApiClient;
	// Set when the user asked for the Google sign-in, so that only then a connection logs in
	boolean connectRequested;
	// E-mail of the social account being signed in, shown in the loading message
	String accountEmail;
	// The SDK's own Facebook button, hidden; the visible button forwards its clicks to it
	LoginButton facebookButton;
    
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

		this.loginButton = (Button) this.findViewById(R.id.sign_in_button);
		this.registerButton = (Button) this.findViewById(R.id.register_button);

		loginButton.setOnClickListener(new HomeSignInClickListener(this));
		registerButton.setOnClickListener(new HomeRegisterClickListener(this));
		
		// The session the button opens is reported to FacebookSessionCallback. The e-mail
		// permission is asked for because the login needs the address.
		facebookButton = (LoginButton) this.findViewById(R.id.home_facebook_login);
		facebookButton.setReadPermissions("email");
		facebookButton.setSessionStatusCallback(new FacebookSessionCallback(this));
		this.findViewById(R.id.home_facebook_button).setOnClickListener(new FacebookButtonClickListener(this));
		
		googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
		this.findViewById(R.id.home_google_button).setOnClickListener(new GoogleButtonClickListener(this));
		this.findViewById(R.id.home_linkedin_button).setOnClickListener(new LinkedInButtonClickListener(this));
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume with the same launch intent, so the URL check repeats each
        // time the screen comes back. It is skipped while the passcode screen is opening and when
        // the screen is closing to exit the app.
        if (!this.isPasscodeLocked() && !this.isFinishing()) {
        		this.checkCustomURL();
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
	
	private void checkCustomURL() {
		Intent launchIntent = this.getIntent();
		Uri uri = launchIntent.getData();
		
		// Process custom URL here. BaseActivity has taken the GUID out of it and, for a link,
		// does not forward a signed-in user to UserActivity, so the link is opened from here.
		if (uri != null && this.getCustomUrlGuid() != null) {
			DebugLog.d("CUSTOM URL");
			// If the user is not logged in, the sign-in screen opens and carries the GUID on
			if (TelvanixApi.isLoggedIn())
			{
				this.openCustomUrl(this.getCustomUrlGuid());
			}
			else
			{
				TelvanixUtils.showToastDefault(this, this.getResources().getString(R.string.message_customurl_not_login), Toast.LENGTH_LONG);
				this.openLogin();
			}
		}
	}
	
	private void startViewer() {
		OpenViewerTask viewTask = new OpenViewerTask();
		// Only params[0] is used by the task. onPostExecute reads fileName, timeFull and
		// timeRemaining from the fields, so CheckDocumentTask must set them before this runs.
		viewTask.execute(this.getCustomUrlGuid(), this.fileName);
	}
	
	/**
	 * Opens registration. A pending link or push payload goes along, so that the sign-in after it
	 * can open it.
	 */
	void openRegister() {
		Intent registerIntent = new Intent(this, RegisterActivity.class);
		this.putPendingData(registerIntent);
		// NO_HISTORY drops the register screen from the back stack once the user leaves it.
		registerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		this.startActivity(registerIntent);
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	/**
	 * Opens the e-mail sign-in, with a pending link or push payload, which LoginActivity opens
	 * once signed in.
	 */
	void openLogin() {
		Intent loginIntent= new Intent(this, LoginActivity.class);
		this.putPendingData(loginIntent);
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
        	openingDialog = DialogHelper.createLoadingDialog(HomePage.this, null);
        	openingDialog.show();
        	
        }
    	
        @Override
        protected String doInBackground(String... params) {
            try {
                return TelvanixApi.getFileInfo(params[0]); 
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
        protected void onPostExecute(String result) {
        	openingDialog.cancel();
        	
        	try {
	        	if (result == null)
	            {
	        		DialogHelper.showMessage(HomePage.this, Messages.noNetworkMessage);
	            }
	        	else if (result.startsWith("Error"))
	        	{
	        		DialogHelper.showMessage(HomePage.this, result);
	        	}
	        	else
	        	{
		        	JSONObject json = new JSONObject(result);	
		        	
		        	JSONObject fileInfo = json.getJSONObject("FileInfo");	
	                
		            if(fileInfo != null)
		            {
		            	// A document that is not yet rendered shows its current status. A rendered
		            	// document with PageCount 0 does nothing.
		            	if(!fileInfo.getString("RenderStatus").equals("Rendered"))
	                	{
	                		DialogHelper.showMessage(HomePage.this,
	                				String.format(HomePage.this.getResources().getString(R.string.message_open_error_doc_not_ready), fileInfo.getString("RenderStatus")));
	                	}
		            	else if (fileInfo.getInt("PageCount") > 0)
		            	{
		            		Intent intent = new Intent(HomePage.this, ViewerActivity.class);
							intent.putExtra("GUID", getCustomUrlGuid());
							intent.putExtra("PAGE COUNT", fileInfo.getInt("PageCount"));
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
        		DialogHelper.showMessage(HomePage.this, HomePage.this.getResources().getString(R.string.message_open_error_general) + result);
            }
        }
    }
    
    /**
     * Lists the user's received documents and handles the first entry whose ShareGuid equals the pending link's GUID.
     * Every message shown here backs out of this screen when the dialog is cancelled.
     */
    private class CheckDocumentTask extends AsyncTask<Void, Void, String> {
    	
    	Dialog openingDialog;
    	
        @Override
        protected void onPreExecute() {
        	openingDialog = DialogHelper.createLoadingDialog(HomePage.this, null);
        	openingDialog.show();
        	
        }
    	
        @Override
        protected String doInBackground(Void... params) {
            try {
                return TelvanixApi.listReceives(); 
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
        protected void onPostExecute(String result) {
        	openingDialog.cancel();
        	
            if (result == null)
            {
            	DialogHelper.showMessageWithCancel(HomePage.this, Messages.noNetworkMessage, new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        HomePage.this.onBackPressed();
                    }
                });
            }
            else if (result.startsWith("Error: No receive records found"))
            {
            	DialogHelper.showMessageWithCancel(HomePage.this, HomePage.this.getResources().getString(R.string.message_customurl_wrong_recipient), new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        HomePage.this.onBackPressed();
                    }
                });
            }
            else if (result.startsWith("Error"))
            {
                 DialogHelper.showMessageWithCancel(HomePage.this, result, new OnCancelListener() {
                     @Override
                     public void onCancel(DialogInterface dialog) {
                         HomePage.this.onBackPressed();
                     }
                 });
            }
            else
            {
            	try {
                	JSONObject json = new JSONObject(result);	
                	
    	            JSONArray receiveArray = json.getJSONArray("Receives");
    	            if (receiveArray.length() == 0)
    	            {
    	            	DialogHelper.showMessageWithCancel(HomePage.this, HomePage.this.getResources().getString(R.string.message_customurl_wrong_recipient), new OnCancelListener() {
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
    		                    JSONObject receive = receiveArray.getJSONObject(i);
    		                    
    		                    String recvGuid = receive.getString("ShareGuid");
    		                    
    		                    if (recvGuid.equals(getCustomUrlGuid()))
    		                    {
    		                    	String shareStatus = receive.getString("ShareStatus");
    		                    	// Shares with status Deleted or Killed are reported as
    		                    	// disabled and never opened.
    		                    	if (!shareStatus.equals("Deleted") &&
    		                    		!shareStatus.equals("Killed"))
    		                    	{
    			                    	fileName = receive.getString("DocumentPath");
    			                    	// Keeps only the file name after the last '/' in
    			                    	// DocumentPath.
    			                    	fileName = fileName.substring(fileName.lastIndexOf("/")+1);
    			                    	DebugLog.d(fileName);
    	                    	
    			                    	timeFull = receive.getInt("DestructSeconds");
    			                    	
    			                    	// -1 means no timer. timeRemaining stays -1, and the
    			                    	// expiry check below skips it.
    			                    	if (timeFull == -1)
    			                    	{
    			                    		timeRemaining = timeFull;
    			                    	}
    			                    	else if (receive.getInt("ViewCount") == 0 || receive.getString("ViewFirstTime").equalsIgnoreCase("0001-01-01T08:00:00+08:00"))
    			                    	{
    			                    		timeRemaining = timeFull;
    			                    	}
    			                    	else
    			                    	{
    			                    		// Read with or without milliseconds. A ViewFirstTime that
    			                    		// cannot be read skips this entry, so the user ends up at
    			                    		// the wrong-recipient message.
    					        	        Date firstTime = TelvanixUtils.parseDate(receive.getString("ViewFirstTime")).toDate();
    					        	        Date currentTime = new Date();
    						        	        
    						        	    // Example: DestructSeconds 3600 with a first view 1000
    						        	    // s ago leaves 2600 s. The result goes to zero or
    						        	    // below once the time has run out.
    						        	    int timePassed = (int) ((currentTime.getTime() - firstTime.getTime()) / 1000);
    						        	    timeRemaining = timeFull - timePassed;
    			                    	}
    			                    	
    			                    	if ((timeFull != -1) && (timeRemaining <= 0))
    									{
    										DialogHelper.showMessageWithCancel(HomePage.this, HomePage.this.getResources().getString(R.string.message_customurl_destructed), new OnCancelListener() {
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
    		                    		DialogHelper.showMessageWithCancel(HomePage.this, HomePage.this.getResources().getString(R.string.message_customurl_disabled), new OnCancelListener() {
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
    		                } catch (IllegalArgumentException e) {
    							e.printStackTrace();
    						}	                    
    		            }
    	
    		            // Reached when no entry matched, or when the matching entry failed to
    		            // parse.
    		            DialogHelper.showMessageWithCancel(HomePage.this, HomePage.this.getResources().getString(R.string.message_customurl_wrong_recipient), new OnCancelListener() {
    	                    @Override
    	                    public void onCancel(DialogInterface dialog) {
    	                        HomePage.this.onBackPressed();
    	                    }
    	                });
    	            }
            	} catch (JSONException e) {
            		// A reply that cannot be read is told as a document that cannot be opened.
            		e.printStackTrace();
            		DialogHelper.showMessageWithCancel(HomePage.this, HomePage.this.getResources().getString(R.string.message_open_error_general), new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            HomePage.this.onBackPressed();
                        }
                    });
            	}
            }
        }
    }

	/**
	 * Only a sign-in the user asked for (GoogleButtonClickListener) goes on to the server login.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		if (connectRequested) {
			connectRequested = false;
			new GoogleLoginTask(this).execute();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		DebugLog.d("Google connection suspended " + cause);
	}

	/**
	 * Lets the user pick or confirm the Google account; the answer comes back to
	 * onActivityResult, which connects again.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (connectRequested && result.hasResolution()) {
			try {
				startIntentSenderForResult(result.getResolution().getIntentSender(),
						REQUEST_GOOGLE_SIGN_IN, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				googleApiClient.connect();
			}
		} else {
			connectRequested = false;
			DebugLog.d("Google connection failed " + result.getErrorCode());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
			if (resultCode == RESULT_OK)
				googleApiClient.connect();
			else
				connectRequested = false;
		} else {
			// The Facebook sign-in screen reports back to the session of the button.
			facebookButton.onActivityResult(requestCode, resultCode, data);
		}
	}
}
