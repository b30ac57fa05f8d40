/*
 * Collects first name, last name, e-mail and password for a new account, where each EditText
 * doubles as its own placeholder: focus listeners clear a field whose text equals its label and
 * put the label back, in gray, on a field left empty. Submit is handed to RegisterSubmitListener
 * with this activity, and showEmailConfirmDialog wires "Yes" to RegisterConfirmListener carrying
 * the four values. After startLogin, changeConfirmationLayout replaces the whole content view, so
 * the form views found in onCreate are off screen from then on. The terms of use open in a WebView
 * inside a dialog.
 */
package com.telvanix.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvanix.android.utils.DialogHelper;

/**
 * Sign-up screen. While empty, each field shows its own label in gray. Submit asks the user to
 * confirm the e-mail address, RegisterTask then sends the form and, on "OK", startLogin switches
 * to a confirmation layout that leads on to the sign-in.
 */
public class RegisterActivity extends BaseActivity {

	private TextView signinText;
	private TextView agreementText;
	private Button submitButton;
	private Button videoButton;

	/**
	 * Once a field loses focus while empty its text becomes its label string, so code reading
	 * these fields gets that label, not an empty string, for a value the user never entered.
	 */
	EditText firstNameText;
	EditText lastNameText;
	EditText emailText;
	EditText passwordText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while the
        // password is typed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        

		// Final so the four anonymous focus listeners below can capture it and raise the keyboard
		// on the field that gains focus.
		final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		

		this.signinText = (TextView) this.findViewById(R.id.register_login_text);
		this.signinText.setText(Html.fromHtml(this.getString(R.string.text_register_sign_in)));
		this.signinText.setOnClickListener(new LoginLinkListener(this));
		
		this.agreementText = (TextView) this.findViewById(R.id.register_agreement_text);
		this.agreementText.setText(Html.fromHtml(this.getString(R.string.text_register_agreement)));
		this.agreementText.setOnClickListener(new AgreementClickListener(this));
		
		
		this.firstNameText = (EditText) this.findViewById(R.id.register_first_name);
		this.lastNameText = (EditText) this.findViewById(R.id.register_last_name);
		this.emailText = (EditText) this.findViewById(R.id.register_email);
		this.passwordText = (EditText) this.findViewById(R.id.register_password);
		// Only the password field gets this filter; the name and e-mail fields accept any
		// characters.
		this.passwordText.setFilters(new InputFilter[]{new InvalidCharacterFilter(this)});
		
		// On focus gain the text turns black and is cleared if it matches the label ignoring case,
		// so a first name typed exactly as the label is wiped too. On focus loss curText, read
		// before any change, decides: empty becomes the label in #CCCCCC, while real text keeps
		// its black color. Example: empty field loses focus and shows the gray label, then regains
		// focus, matches, and is emptied again.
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
		
		// Same placeholder handling as the first name, keyed on text_lastname.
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
		// Same placeholder handling, keyed on text_email.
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
		// On focus gain the field switches to the password variation so typing is masked. Only an
		// empty field on focus loss goes back to plain text, so the gray label reads as words
		// rather than dots, while an entered password stays masked.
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

		
		// Only the submit button gets a click listener here; the sign-in and agreement texts got
		// theirs above.
		submitButton.setOnClickListener(new RegisterSubmitListener(this));
        
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Asks the user to confirm the e-mail address before the account is created. "No" goes back
	 * to the e-mail field.
	 */
	void showEmailConfirmDialog(String firstName, String lastName, String email, String password) {
		// The e-mail is formatted into the message so the user sees the exact address typed.
		// RegisterConfirmListener takes email before firstName, lastName and password, an order
		// unlike this method's own parameters, so arguments are easy to swap when editing.
		DialogHelper.showConfirmDialog(this, null,
				String.format(this.getString(R.string.message_register_confirm_email), email),
				this.getString(R.string.text_no), new FocusEmailDialogListener(this),
				this.getString(R.string.text_yes),
				new RegisterConfirmListener(this, email, firstName, lastName, password));
	}

	/**
	 * Called by RegisterTask once the account exists. The password is not needed, since the
	 * account must be activated from the e-mail before the sign-in.
	 */
	static void startLogin(RegisterActivity activity, String email, String password) {
		activity.changeConfirmationLayout(email);
	}

	@SuppressLint("Override")
	@Override
	public boolean onNavigateUp() {
		// Up is routed through the back handling and reported as handled by returning true, so the
		// action bar arrow acts like back instead of opening a parent activity.
		this.onBackPressed();
		return true;
	}

	@SuppressLint("SetJavaScriptEnabled")
	void showTerms() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Inflated with a null root because the AlertDialog supplies the parent for the view.
		View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_webview, null);
		final View progBar = dialogView.findViewById(R.id.progBar);
		final WebView webView = (WebView) dialogView.findViewById(R.id.webView);
		// The page needs JavaScript; the progress bar view is passed to WebProgressChromeClient
		// together with the web view.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("https://app.example/Home/TermsOfUsage");
		webView.setWebChromeClient(new WebProgressChromeClient(this, webView, progBar));
		webView.setWebViewClient(new WebErrorClient(this));
		
		builder.setView(dialogView);
		// Cancelable, so the back key dismisses the terms dialog.
		builder.setCancelable(true);
		builder.create().show();
	}
	
	private void changeConfirmationLayout(final String email) {
		// After this swap nothing here restores the form or the action bar, so the confirmation
		// layout stays until the activity goes away.
		this.getActionBar().hide();
		this.setContentView(R.layout.activity_register_finish);
		
		TextView finishText = (TextView) this.findViewById(R.id.register_finish_text);
		// The e-mail is shown in the confirmation text so the user knows which inbox holds the
		// activation mail.
		String confirmation = String.format(this.getString(R.string.text_register_confirmation), email);
		finishText.setText(confirmation);
		
		Button done = (Button) this.findViewById(R.id.register_finish_button);
		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user goes to sign-in with the email passed as "EMAIL". A pending link or push
				// payload goes along, so that the sign-in opens it.
					Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
					RegisterActivity.this.putPendingData(intent);
					intent.putExtra("EMAIL", email);
					// This activity is not finished here, so going back from the sign-in returns
					// to the confirmation layout.
					RegisterActivity.this.startActivity(intent);
			}
			
		});

	}

}
