/*
 * Checks the first and last name typed on the change-name screen before saving them. It hides the
 * keyboard and reads both fields. It then builds one error text with a line for each name that is
 * missing. If either name is missing, it shows a titled error dialog. Otherwise it passes both
 * names to ChangeNameFragment.changeName.
 */
package com.telvanix.android;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixUtils;

class RegisterNameClickListener implements View.OnClickListener {
	final ChangeNameFragment dialogFragment;
	final InputMethodManager inputMethodManager;

	RegisterNameClickListener(final ChangeNameFragment dialogFragment, final InputMethodManager inputMethodManager) {
		this.dialogFragment = dialogFragment;
		this.inputMethodManager = inputMethodManager;
	}

	@Override
	public void onClick(final View v) {
		// Hides the keyboard first, so the keyboard does not cover the error dialog.
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

		boolean error = false;
		final String firstName = dialogFragment.firstNameField.getText().toString();
		final String lastName = dialogFragment.lastNameField.getText().toString();

		String errorMessage = "";
		// A name counts as missing if it is empty, or if it equals the field's placeholder text
		// ignoring case. For example, "FIRST NAME" typed over a "First name" hint is rejected.
		if (firstName.equalsIgnoreCase(TelvanixUtils.getResources().getString(R.string.text_firstname)) || firstName.length() == 0) {
			// Lines are joined with a newline only after the first, so both names missing gives "
			// - <first-name error>\n - <last-name error>".
			if (errorMessage.length() > 0)
				errorMessage += "\n";
			errorMessage += " - " + TelvanixUtils.getResources().getString(R.string.message_register_error_empty_firstname);
			error = true;
		}
		if (lastName.equalsIgnoreCase(TelvanixUtils.getResources().getString(R.string.text_lastname)) || lastName.length() == 0) {
			if (errorMessage.length() > 0)
				errorMessage += "\n";
			errorMessage += " - " + TelvanixUtils.getResources().getString(R.string.message_register_error_empty_lastname);
			error = true;
		}

		// Both fields are always checked before this point, so the dialog lists every missing name
		// at once.
		if (error)
			DialogHelper.showTitledMessage(dialogFragment.getActivity(), TelvanixUtils.getResources().getString(R.string.text_error), errorMessage, null);
		else
			dialogFragment.changeName(firstName, lastName);
	}
}
