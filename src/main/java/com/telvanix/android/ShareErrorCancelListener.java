/*
 * Cancelling the upload error dialog clicks the share screen's cancel button, so the error ends
 * like a user cancel.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class ShareErrorCancelListener implements DialogInterface.OnCancelListener {
    final ExtraEncryptionShareTask shareTask;

    ShareErrorCancelListener(ExtraEncryptionShareTask shareTask) {
        this.shareTask = shareTask;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        shareTask.activity.cancelButton.performClick();
    }
}
