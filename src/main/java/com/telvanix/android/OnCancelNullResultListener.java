/*
 * Cancel handler for DocumentOpenTask's no-network dialog after a null reply; it calls the
 * activity's goHome only when fromUrl is set.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class OnCancelNullResultListener implements DialogInterface.OnCancelListener {
    final DocumentOpenTask task;

    @Override
    public void onCancel(DialogInterface dialog) {
        if(task.fromUrl) task.activity.goHome();
    }

    OnCancelNullResultListener(DocumentOpenTask task) {
        this.task = task;
    }
}
