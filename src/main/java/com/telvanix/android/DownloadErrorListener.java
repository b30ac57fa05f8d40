/*
 * When an error dialog is cancelled, the activity's Cancel button is clicked, so closing the
 * dialog ends the share the same way Cancel does.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class DownloadErrorListener implements DialogInterface.OnCancelListener {
    final DownloadTask task;

    DownloadErrorListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.activity.cancelButton.performClick();
    }
}
