/*
 * Dialog button handler that closes the dialog and puts the cursor in the registration e-mail
 * field with its whole text selected, ready to be retyped.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class FocusEmailDialogListener implements DialogInterface.OnClickListener {
    final RegisterActivity activity;

    FocusEmailDialogListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();

        activity.emailText.requestFocus();
        activity.emailText.selectAll();
    }
}
