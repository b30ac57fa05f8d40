/*
 * Cancelling the dialog it is attached to runs the back action of the activity reached through the
 * rename task's owner.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class ShareDialogCancelListener implements DialogInterface.OnCancelListener {
    final RenameTask task;

    ShareDialogCancelListener(RenameTask renameTask) {
        this.task = renameTask;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.owner.getActivity().onBackPressed();
    }
}
