/*
 * Cancel button of the message-only first-view prompt in DocumentOpenTask: it cancels the dialog,
 * then calls goHome only if fromUrl is set.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class OnClickCancelShareListener implements DialogInterface.OnClickListener {
    final DocumentOpenTask task;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        if(task.fromUrl) task.activity.goHome();
    }

    OnClickCancelShareListener(DocumentOpenTask task) {
        this.task = task;
    }
}
