/*
 * Checks the four registration fields of RegisterActivity on submit. The first and last name fail
 * when blank or equal to their hint strings, the e-mail fails when TelvanixUtils.isValidEmail
 * rejects it, and the password fails when TelvanixUtils.isStrongPassword rejects it. All failures
 * are shown together in one titled error dialog; if there are none, the trimmed values go to
 * showEmailConfirmDialog.
 */
package com.telvanix.android;

import android.view.View;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixUtils;

/**
 * Validates the registration form and collects every failure into one dialog, instead of stopping
 * at the first.
 */
class RegisterSubmitListener implements View.OnClickListener {
    final RegisterActivity activity;

    RegisterSubmitListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The dialog is chosen by this flag, which is true exactly when errorMessage is non-empty.
        boolean hasError = false;

        String firstName = activity.firstNameText.getText().toString().trim();
        String lastName = activity.lastNameText.getText().toString().trim();
        // The e-mail is lower-cased before it is trimmed and validated, so it is both checked and
        // passed on in lower case.
        String emailAddress = activity.emailText.getText().toString().toLowerCase().trim();
        // Passwords are trimmed as well, so leading or trailing spaces never become part of the
        // password.
        String password = activity.passwordText.getText().toString().trim();

        // Starts empty so the first failure gets no leading newline.
        String errorMessage = "";
        // A field that still holds its hint text counts as empty; the comparison ignores case.
        if(firstName.equalsIgnoreCase(TelvanixUtils.getResources().getString(R.string.text_firstname)) || firstName.length() == 0) {
            hasError = true;

            // Each failure becomes a " - " line joined by newlines. For example, two failures give
            // " - first\n - second".
            if(errorMessage.length() > 0) {
                errorMessage += "\n";
            }
            errorMessage += " - " + TelvanixUtils.getResources().getString(R.string.message_register_error_empty_firstname);
        }

        // Same rule as for the first name, checked against its own hint string.
        if(lastName.equalsIgnoreCase(TelvanixUtils.getResources().getString(R.string.text_lastname)) || lastName.length() == 0) {
            hasError = true;

            if(errorMessage.length() > 0) {
                errorMessage += "\n";
            }
            errorMessage += " - " + TelvanixUtils.getResources().getString(R.string.message_register_error_empty_lastname);
        }

        if (!TelvanixUtils.isValidEmail(emailAddress)) {
            hasError = true;

            if(errorMessage.length() > 0) {
                errorMessage += "\n";
            }
            errorMessage += " - " + TelvanixUtils.getResources().getString(R.string.message_register_error_invalid_email);
        }

        // Only strength is checked here; this listener compares the password with no confirmation
        // field.
        if (!TelvanixUtils.isStrongPassword(password)) {
            hasError = true;

            if(errorMessage.length() > 0) {
                errorMessage += "\n";
            }
            errorMessage += " - " + TelvanixUtils.getResources().getString(R.string.message_register_error_invalid_password);
        }

        if (hasError) {
            // If all four checks fail, the dialog lists four " - " lines in field order: first
            // name, last name, e-mail, password.
            DialogHelper.showTitledMessage(activity, TelvanixUtils.getResources().getString(R.string.text_error), errorMessage, null);
        } else {
            // Nothing is sent yet; the user must confirm the e-mail address first.
            activity.showEmailConfirmDialog(firstName, lastName, emailAddress, password);
        }
    }
}
