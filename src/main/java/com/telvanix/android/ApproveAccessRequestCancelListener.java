/*
 * Cancel handler for the no-network dialog of ApproveAccessRequestTask: cancelling it calls goHome
 * on the task's activity.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class ApproveAccessRequestCancelListener implements DialogInterface.OnCancelListener {
    final ApproveAccessRequestTask task;

    @Override
    public void onCancel(DialogInterface dialog) {
        task.activity.goHome();
    }

    ApproveAccessRequestCancelListener(ApproveAccessRequestTask task) {
        this.task = task;
    }
}
