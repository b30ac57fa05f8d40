/*
 * Button handler for the e-mail-in-use dialog that RegisterTask shows. It opens the password reset
 * screen with a slide-left transition and then closes the dialog.
 */
package com.telvanix.android;

import android.content.DialogInterface;
import android.content.Intent;

class ForgotPasswordDialogListener implements DialogInterface.OnClickListener {

    final RegisterTask registerTask;

    ForgotPasswordDialogListener(RegisterTask registerTask) {
        this.registerTask = registerTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent resetPassword = new Intent(registerTask.activity, ResetPasswordActivity.class);
        registerTask.activity.startActivity(resetPassword);
        // overridePendingTransition applies to the startActivity call just made, so it has to
        // follow that call.
        registerTask.activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

        dialog.cancel();
    }

}
