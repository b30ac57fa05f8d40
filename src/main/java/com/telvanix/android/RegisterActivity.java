package com.telvanix.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvanix.android.config.AppConfig;
import com.telvanix.android.config.TrackingConfig;
import com.telvanix.android.utils.TelvanixCache;
import com.telvanix.android.utils.TelvanixDialog;
import com.telvanix.android.utils.TelvanixWebService;
import com.telvanix.android.utils.Logger;
import com.telvanix.android.utils.Utility;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * Sign-up screen. While empty, each field shows its own label in gray. Submit sends the form to
 * the server in the background and, on "OK", switches to a confirmation layout.
 */
public class RegisterActivity extends LockedFragmentActivity {

	private TextView signinText;
	private TextView agreementText;
	private Button submitButton;
	private Button videoButton;

	private EditText firstNameText;
	private EditText lastNameText;
	private EditText emailText;
	private EditText passwordText;
	private String guid;
	
	// Only printable ASCII characters (' ' to '~') are accepted
	private InputFilter filter = new InputFilter() { 
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	        for (int i = start; i < end; i++) { 
	            if (!(' ' <= source.charAt(i) && source.charAt(i) <= '~')) { 
	                // Not a valid character
	            	Toast toast = Toast.makeText(RegisterActivity.this, String.format(RegisterActivity.this.getResources().getString(R.string.message_error_invalid_character), source.charAt(i)), Toast.LENGTH_SHORT);
	            	toast.setGravity(Gravity.CENTER, 0, 0); 
	        	    toast.show();
	                return "";
	            }
	        }
	        return null; 
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        
        TelvanixCache.getPreferences(RegisterActivity.this);

        Intent intent = this.getIntent();
        // A non-null GUID changes where the Done button on the confirmation layout leads.
        guid = intent.getStringExtra("GUID");
        if(guid != null)
            Logger.logDebug("Register - CUSTOM URL - " + guid);
		final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		

		this.signinText = (TextView) this.findViewById(R.id.register_login_text);
		this.signinText.setText(Html.fromHtml(this.getString(R.string.text_register_sign_in)));
		this.signinText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				RegisterActivity.this.startActivity(intent);
			}
		});
		
		this.agreementText = (TextView) this.findViewById(R.id.register_agreement_text);
		this.agreementText.setText(Html.fromHtml(this.getString(R.string.text_register_agreement)));
		this.agreementText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RegisterActivity.this.showAgreementTextDialog();
			}
		});
		
		
		this.firstNameText = (EditText) this.findViewById(R.id.register_first_name);
		this.lastNameText = (EditText) this.findViewById(R.id.register_last_name);
		this.emailText = (EditText) this.findViewById(R.id.register_email);
		this.passwordText = (EditText) this.findViewById(R.id.register_password);
		this.passwordText.setFilters(new InputFilter[]{filter});
		
		// On focus the label text is removed. The comparison ignores case, so a typed value equal
		// to the label is removed too. On losing focus, an empty field gets the gray label back.
		this.firstNameText.setOnFocusChangeListener(new OnFocusChangeListener() {  
            @Override  
            public void onFocusChange(View v, boolean hasFocus) {  
            	if(hasFocus)
            		imm.showSoftInput(v, 0);
            	String curText = ((EditText)v).getText().toString();
            	
            	if(hasFocus) {
            		((EditText)v).setTextColor(Color.BLACK);
	            	if(curText.equalsIgnoreCase(RegisterActivity.this.getResources().getString(R.string.text_firstname)))
	            		((EditText)v).setText("");
            	}
            		
            	if(!hasFocus && curText.length() == 0) {
            		((EditText)v).setText(RegisterActivity.this.getResources().getString(R.string.text_firstname));
            		((EditText)v).setTextColor(Color.parseColor("#CCCCCC"));
            	}
            }  
        }); 
		
		this.lastNameText.setOnFocusChangeListener(new OnFocusChangeListener() {  
            @Override  
            public void onFocusChange(View v, boolean hasFocus) {  
            	if(hasFocus)
            		imm.showSoftInput(v, 0);
            	String curText = ((EditText)v).getText().toString();
            	if(hasFocus) {
            		((EditText)v).setTextColor(Color.BLACK);
	            	if(curText.equalsIgnoreCase(RegisterActivity.this.getResources().getString(R.string.text_lastname)))
	            		((EditText)v).setText("");
            	}
            	
            	if(!hasFocus && curText.length() == 0) {
            		((EditText)v).setText(RegisterActivity.this.getResources().getString(R.string.text_lastname));
            		((EditText)v).setTextColor(Color.parseColor("#CCCCCC"));
            	}
            }  
        }); 
		this.emailText.setOnFocusChangeListener(new OnFocusChangeListener() {  
            @Override  
            public void onFocusChange(View v, boolean hasFocus) {  
            	if(hasFocus)
            		imm.showSoftInput(v, 0);
            	String curText = ((EditText)v).getText().toString();
            	if(hasFocus) {
            		((EditText)v).setTextColor(Color.BLACK);
	            	if(curText.equalsIgnoreCase(RegisterActivity.this.getResources().getString(R.string.text_email)))
	            		((EditText)v).setText("");
            	}
            	
            	if(!hasFocus && curText.length() == 0) {
            		((EditText)v).setText(RegisterActivity.this.getResources().getString(R.string.text_email));
            		((EditText)v).setTextColor(Color.parseColor("#CCCCCC"));
            	}
            }  
        }); 
		this.passwordText.setOnFocusChangeListener(new OnFocusChangeListener() {  
            @Override  
            public void onFocusChange(View v, boolean hasFocus) {  
            	if(hasFocus)
            		imm.showSoftInput(v, 0);
            	String curText = ((EditText)v).getText().toString();
            	if(hasFocus) {
            		((EditText)v).setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            		((EditText)v).setTextColor(Color.BLACK);
	            	if(curText.equalsIgnoreCase(RegisterActivity.this.getResources().getString(R.string.text_password)))
	            		((EditText)v).setText("");
            	}
            	
            	if(!hasFocus && curText.length() == 0) {
            		((EditText)v).setText(RegisterActivity.this.getResources().getString(R.string.text_password));
            		((EditText)v).setTextColor(Color.parseColor("#CCCCCC"));
            		((EditText)v).setInputType(InputType.TYPE_CLASS_TEXT);
            	}
            }  
        }); 
		
		submitButton = (Button) this.findViewById(R.id.submit_button);
		videoButton = (Button) this.findViewById(R.id.video_button);

		
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values are trimmed, so leading or trailing spaces in the password are not sent.
				// The email is also lowercased.
				String fName = RegisterActivity.this.firstNameText.getText().toString().trim();
				String lName = RegisterActivity.this.lastNameText.getText().toString().trim();
				String email = RegisterActivity.this.emailText.getText().toString().toLowerCase().trim();
				String password = RegisterActivity.this.passwordText.getText().toString().trim();
				String errMsg = "";
				boolean err = false;
				
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				// A field still holding its label counts as empty.
				if(fName.equalsIgnoreCase(RegisterActivity.this.getResources().getString(R.string.text_firstname)) || fName.length() == 0) {
					err = true;
					// All failed checks are gathered, each on its own " - " line, and shown
					// together in one dialog.
					if(errMsg.length() > 0)
						errMsg += "\n";
					errMsg += " - " + RegisterActivity.this.getResources().getString(R.string.message_register_error_empty_firstname);
				}
				if(lName.equalsIgnoreCase(RegisterActivity.this.getResources().getString(R.string.text_lastname)) || lName.length() == 0) {
					err = true;
					if(errMsg.length() > 0)
						errMsg += "\n";
					errMsg += " - " + RegisterActivity.this.getResources().getString(R.string.message_register_error_empty_lastname);
				}
				if(!Utility.isValidEmail(email)) {
					err = true;
					if(errMsg.length() > 0)
						errMsg += "\n";
					errMsg += " - " + RegisterActivity.this.getResources().getString(R.string.message_register_error_invalid_email);
				}
				if(!Utility.isValidPassword(password)) {
					err = true;
					if(errMsg.length() > 0)
						errMsg += "\n";
					errMsg += " - " + RegisterActivity.this.getResources().getString(R.string.message_register_error_invalid_password);
				}
				
				if(err) {
					TelvanixDialog.showMsgDialog(RegisterActivity.this, RegisterActivity.this.getResources().getString(R.string.text_error), errMsg, null);
				} else {
					RegisterActivity.this.submit(fName, lName, email, password);
				}
				
			}
			
		});
        
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs every time the screen becomes visible again, so this event can be sent more
		// than once per visit.
		TrackingConfig.mMixpanelAPI.track("Register New User", null);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Sends the sign-up request off the UI thread.
	 */
	private class SignUpTask extends AsyncTask<Void, Void, String> {

		private String fName;
		private String lName;
		private String email;
		private String pw;

		public SignUpTask(String fName, String lName, String email, String pw) {
			this.fName = fName;
			this.lName = lName;
			this.email = email;
			this.pw = pw;
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				return TelvanixWebService.createUser(fName, lName, email, pw);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Null stands for any URL, network or JSON failure.
			return null;
		}

		@Override
		protected void onPostExecute(String response) {

			// Null shows the no-network dialog, "OK" means the account was created, and any other
			// string is shown to the user as given. The button is re-enabled only on the failure
			// paths; after success the form is replaced.
			if(response == null) {
				RegisterActivity.this.enableButton();
				TelvanixDialog.showMsgDialog(RegisterActivity.this, AppConfig.noNetworkMsg, null);
			} else if (response.equals("OK")) {
				RegisterActivity.this.changeConfirmationLayout(email);
			} else {
				RegisterActivity.this.enableButton();
				Utility.showToast(RegisterActivity.this, response, Toast.LENGTH_LONG);
			}
		}


	}

	private void disableButton() {
		this.submitButton.setEnabled(false);
	}
	
	private void enableButton() {
		this.submitButton.setEnabled(true);
	}

	private void submit(String fName, String lName, String email, String password) {
		// The button stays disabled until the request returns, so a second tap cannot send another
		// request.
		this.disableButton();
		SignUpTask task = new SignUpTask(fName, lName, email, password);
		task.execute();
	}

	@SuppressLint("Override")
	@Override
	public boolean onNavigateUp() {
		// The action bar's up arrow behaves the same as back.
		this.onBackPressed();
		return true;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showAgreementTextDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(R.layout.layout_webview, null);
		final View progBar = v.findViewById(R.id.progBar);
		final WebView wv = (WebView) v.findViewById(R.id.webView);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl("https://app.example/Home/TermsOfUsage");
		wv.setWebChromeClient(new WebChromeClient() {
			   public void onProgressChanged(WebView view, int progress) {
			     // The page stays hidden behind the progress bar until loading reaches 100.
			     if(progress == 100) {
			       wv.setVisibility(View.VISIBLE);
			       progBar.setVisibility(View.GONE);
			     }
			   }
			});
		wv.setWebViewClient(new WebViewClient() {
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    	Utility.showToast(RegisterActivity.this, "Error: " +  description, Toast.LENGTH_SHORT);  
		    }
		});
		
		builder.setView(v);
		builder.setCancelable(true);
		builder.create().show();
	}
	
	private void changeConfirmationLayout(final String email) {
		// The form's views are replaced here. The fields and the submit button held by this
		// activity are no longer on screen.
		this.getActionBar().hide();
		this.setContentView(R.layout.activity_register_finish);
		
		TextView view = (TextView) this.findViewById(R.id.register_finish_text);
		String txt = String.format(this.getString(R.string.text_register_confirmation), email);
		view.setText(txt);
		
		Button done = (Button) this.findViewById(R.id.register_finish_button);
		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a GUID, the user goes to sign-in with the email passed as "EMAIL". With
				// one, HomePage is opened with CLEAR_TOP, which closes any activities above an
				// existing HomePage in the task.
				if(RegisterActivity.this.guid == null) {
					Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
					intent.putExtra("EMAIL", email);
					RegisterActivity.this.startActivity(intent);
				} else {
                    Intent intent = new Intent(RegisterActivity.this, HomePage.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("DONE_VIEWING", true);
                    RegisterActivity.this.startActivity(intent);
				}
			}
			
		});

	}

}
