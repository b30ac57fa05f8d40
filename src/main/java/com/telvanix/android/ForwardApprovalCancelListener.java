/*
 * Cancel handler for ForwardApprovalTask's no-network dialog; cancelling it calls goHome on the
 * activity held by the task.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class ForwardApprovalCancelListener implements DialogInterface.OnCancelListener {
    final ForwardApprovalTask task;

    @Override
    public void onCancel(DialogInterface dialog) {
        task.activity.goHome();
    }

    ForwardApprovalCancelListener(ForwardApprovalTask task) {
        this.task = task;
    }
}
