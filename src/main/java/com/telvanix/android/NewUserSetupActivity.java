package com.telvanix.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.EditText;

public class NewUserSetupActivity extends BaseActivity {
	EditText firstNameField;
	EditText lastNameField;
	EditText passwordField;
	private Button submitButton;
	private InputFilter passwordFilter = new PrintableCharFilter(this);

	/**
	 * Continues to UserActivity once the account is set up (SetupCancelListener).
	 */
	final void openUserPage() {		
		Intent userPageIntent = new Intent(this, UserActivity.class);
		// getExtras() is null when nothing was passed; otherwise every extra this activity
		// received is forwarded to UserActivity.
		if (getIntent().getExtras()!=null) userPageIntent.putExtras(getIntent().getExtras());
		// If UserActivity is already in the back stack, the activities above it are finished
		// rather than a second copy stacked.
		userPageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(userPageIntent);
	}
	
	protected void saveUserSetup(String firstName, String lastName,
			String password) {
		// password must be non-null. A non-empty one is set first (the invited account has no
		// current password, so "" is sent for it) and SetupPasswordTask then saves the names; with
		// none, only the names are saved.
		if(password.length() > 0){
			SetupPasswordTask passwordTask = new SetupPasswordTask(this);
			passwordTask.execute(new String[]{ "", password });
		} else {
			NewUserSetupTask nameTask = new NewUserSetupTask(NewUserSetupActivity.this);
	        nameTask.execute(new String[]{firstName, lastName});
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving the setup signs out, or HomePage would forward to UserActivity and back here.
		resetSession();
	    Intent intent = new Intent(this, HomePage.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user_setup);
		this.firstNameField = (EditText) findViewById(R.id.user_setup_first_name);
		this.lastNameField = (EditText) findViewById(R.id.user_setup_last_name);
		this.passwordField = (EditText) findViewById(R.id.user_setup_password);
		this.passwordField.setFilters(new InputFilter[]{passwordFilter});
		getActionBar().setTitle(R.string.text_one_more_step);
		this.submitButton = (Button) findViewById(R.id.user_setup_submit_button);
		this.submitButton.setOnClickListener(new SetupFormListener(this));
	}	

}
