/*
 * Click handler for the login button. It hides the keyboard, checks the email and password fields
 * of its LoginActivity, and then either shows an error dialog or passes the credentials to
 * loginWithCredentials.
 */
package com.telvanix.android;

import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixUtils;

class LoginButtonListener implements View.OnClickListener {
	
	final LoginActivity activity;
	final InputMethodManager inputMethodManager;

	LoginButtonListener(LoginActivity activity, InputMethodManager inputMethodManager) {
		this.activity = activity;
		this.inputMethodManager = inputMethodManager;
	}

	@Override
	public void onClick(View v) {
		inputMethodManager.hideSoftInputFromWindow(
				activity.emailText.getWindowToken(), 0);
		// The address is lowercased before validation, so the lowercased form is what gets checked
		// and sent to login.
		String email = activity.emailText.getText().toString()
				.toLowerCase();
		// An invalid email stops here, before the password field is read at all.
		if (!TelvanixUtils.isValidEmail(email))
			DialogHelper.showTitledMessage(
					activity,
					TelvanixUtils.getResources().getString(R.string.text_error),
					TelvanixUtils.getResources().getString(
							R.string.message_login_email_error), null);
		else {
			// The password is taken as typed, with no trimming or lowercasing.
			String password = activity.passwordText.getText()
					.toString();
			
			// Only an empty password, or the box's own grey label, is rejected here; other rules
			// are left to the server.
			if (activity.passwordText.getTextColors().getDefaultColor() != Color.BLACK || password.length() == 0) {
				activity.passwordText.clearFocus();
				DialogHelper
						.showTitledMessage(
								activity,
								TelvanixUtils.getResources()
										.getString(R.string.text_error),
								TelvanixUtils.getResources()
										.getString(
												R.string.message_login_password_error),
								null);
			} else
				activity.loginWithCredentials(email, password);
		}

	}

}
