/*
 * Cancelling the no-network dialog after an upload clicks the share screen's cancel button, just
 * as the error dialog does.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class ShareTaskCancelListener implements DialogInterface.OnCancelListener {
    final ExtraEncryptionShareTask shareTask;

    ShareTaskCancelListener(ExtraEncryptionShareTask shareTask) {
        this.shareTask = shareTask;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        shareTask.activity.cancelButton.performClick();
    }
}
