/*
 * Cancel handler for DocumentOpenTask's dialog for a share whose ShareStatus is Killed; it calls
 * goHome only if fromUrl is set.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class OnCancelKilledListener implements DialogInterface.OnCancelListener {
    final DocumentOpenTask task;

    @Override
    public void onCancel(DialogInterface dialog) {
        if(task.fromUrl) task.activity.goHome();
    }

    OnCancelKilledListener(DocumentOpenTask task) {
        this.task = task;
    }
}
