/*
 * Dismissing the dialog presses the activity's Cancel button, so it follows the same path as a
 * user tap on Cancel.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final DownloadTask task;

    DownloadCancelListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.activity.cancelButton.performClick();
    }
}
