/*
 * Click handler for the new-user setup form. It reads the trimmed first name, last name and
 * password from the activity's fields. It runs three independent checks so that every failure is
 * reported at once. It then either shows the joined errors under an error title or hands the three
 * values to activity.saveUserSetup.
 */
package com.telvanix.android;

import android.view.View;

import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DialogHelper;

/**
 * Validates the setup form and collects every error into one dialog.
 */
class SetupFormListener implements View.OnClickListener {
	final NewUserSetupActivity activity;

	SetupFormListener(NewUserSetupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String firstName = activity.firstNameField.getText().toString().trim();
		String lastName = activity.lastNameField.getText().toString().trim();
		// Trimmed, so a password of only spaces becomes empty and skips the strength check.
		String password = activity.passwordField.getText().toString().trim();
		// Set with every line added to message. For example, an empty first name plus a weak
		// password gives two lines and true, while an empty password alone adds no line and goes
		// on to save.
		boolean error = false;
		// Starts empty so the first error gets no leading newline; each later error checks the
		// length to decide whether to add one.
		String message = "";

		// A name equal to its placeholder text, ignoring case, counts as empty.
		if (firstName.equalsIgnoreCase(TelvanixUtils.getResources().getString(
				R.string.text_firstname))
				|| firstName.length()==0) {
			// Each error goes on its own line with " - "; both names empty gives two lines.
			if(!message.equals(""))message += "\n";
			message += " - " + TelvanixUtils.getResources().getString(
					R.string.message_register_error_empty_firstname);
			error = true;
		}

		if (lastName.equalsIgnoreCase(TelvanixUtils.getResources().getString(
				R.string.text_lastname))
				|| lastName.length()==0) {
			// If there's already an error, add an extra line
			if (message.length() > 0)
				message += "\n";
			message += " - " + TelvanixUtils.getResources().getString(
					R.string.message_register_error_empty_lastname);
			error = true;
		}

		// An empty password is allowed. Only a non-empty one must pass isStrongPassword.
		if (password.length()>0 && !TelvanixUtils.isStrongPassword(password)) {
			// If there's already an error, add an extra line
			if (message.length() > 0)
				message += "\n";
			message += " - " + TelvanixUtils.getResources().getString(
					R.string.message_register_error_invalid_password);
			error = true;
		}

		// Nothing is saved while any field has an error.
		if (error) {
			// The null last argument goes to DialogHelper.showTitledMessage unchanged.
			DialogHelper.showTitledMessage(activity, TelvanixUtils
					.getResources().getString(R.string.text_error),
					message, null);
		} else
			activity.saveUserSetup(firstName, lastName, password);

	}

}
