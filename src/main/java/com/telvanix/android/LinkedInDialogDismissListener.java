/*
 * Turns the close of a LinkedInAuthDialog into a login attempt: when the dialog holds a code, a
 * LinkedInLoginTask for the home page is started with it.
 */
package com.telvanix.android;

import android.content.DialogInterface;

import com.telvanix.android.customcomponents.LinkedInAuthDialog;
import com.telvanix.android.utils.DebugLog;

class LinkedInDialogDismissListener implements DialogInterface.OnDismissListener {
    final LinkedInButtonClickListener clickListener;
    /**
     * Kept apart from the DialogInterface argument because getCode is a method of
     * LinkedInAuthDialog.
     */
    final LinkedInAuthDialog dialog;

    LinkedInDialogDismissListener(LinkedInButtonClickListener clickListener, LinkedInAuthDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // This runs on any dismissal. Without a code, no login starts and only a log line is
        // written.
        if (dialog.getCode() != null) {
            String code = dialog.getCode();
            // The code becomes token[0] of LinkedInLoginTask.
            new LinkedInLoginTask(clickListener.homePage).execute(code);
        } else {
            DebugLog.d("Error");
        }
    }
}
