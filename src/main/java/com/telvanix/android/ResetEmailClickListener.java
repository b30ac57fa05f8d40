/*
 * Starts a password reset from the reset-password screen. A tap hides the keyboard and lowercases
 * the typed e-mail. The e-mail is checked with the activity's isValidEmail. An invalid address
 * shows an error dialog. A valid one starts a ResetPasswordTask with it.
 */
package com.telvanix.android;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixUtils;

class ResetEmailClickListener implements View.OnClickListener {
    final ResetPasswordActivity activity;
    final InputMethodManager inputMethodManager;

    ResetEmailClickListener(final ResetPasswordActivity activity, final InputMethodManager inputMethodManager) {
        this.activity = activity;
        this.inputMethodManager = inputMethodManager;
    }

    public void onClick(final View v) {
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        final String email = activity.emailField.getText().toString().toLowerCase();
        if (!activity.isValidEmail(email)) {
            DialogHelper.showTitledMessage(activity, TelvanixUtils.getResources().getString(R.string.text_error), TelvanixUtils.getResources().getString(R.string.message_register_error_invalid_email), null);
        } else {
            new ResetPasswordTask(activity).execute(email);
        }
    }
}
