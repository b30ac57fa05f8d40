/*
 * Cancelling the dialog about a file too large to share clicks the activity's Cancel button, so
 * the share ends as cancelled.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class EncryptSizeErrorListener implements DialogInterface.OnCancelListener {
    final EncryptTask task;

    EncryptSizeErrorListener(EncryptTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.activity.cancelButton.performClick();
    }
}
