/*
 * Cancel button of the timed first-view prompt in DocumentOpenTask: it cancels the dialog, then
 * calls goHome only when fromUrl is set.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class OnClickCancelNotifyListener implements DialogInterface.OnClickListener {
    final DocumentOpenTask task;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        if(task.fromUrl) task.activity.goHome();
    }

    OnClickCancelNotifyListener(DocumentOpenTask task) {
        this.task = task;
    }
}
