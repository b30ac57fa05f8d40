/*
 * Cancelling the encryption-error dialog clicks the activity's Cancel button, so the share ends as
 * cancelled.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class EncryptErrorListener implements DialogInterface.OnCancelListener {
    final EncryptTask task;

    EncryptErrorListener(EncryptTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.activity.cancelButton.performClick();
    }
}
