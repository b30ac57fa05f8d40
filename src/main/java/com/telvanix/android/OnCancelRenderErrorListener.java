/*
 * Cancel handler for DocumentOpenTask's dialog when RenderStatus is Error; it calls the activity's
 * goHome only when fromUrl is set.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class OnCancelRenderErrorListener implements DialogInterface.OnCancelListener {
    final DocumentOpenTask task;

    @Override
    public void onCancel(DialogInterface dialog) {
        if(task.fromUrl) task.activity.goHome();
    }

    OnCancelRenderErrorListener(DocumentOpenTask task) {
        this.task = task;
    }
}
