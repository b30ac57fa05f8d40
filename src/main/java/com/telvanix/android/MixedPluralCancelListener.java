/*
 * Cancelling the dialog shown when more than one of several recipients is not new runs the back
 * action of the task fragment's activity.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class MixedPluralCancelListener implements DialogInterface.OnCancelListener {
    final SendInvitationTask task;

    MixedPluralCancelListener(SendInvitationTask sendInvitationTask) {
        this.task = sendInvitationTask;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.fragment.getActivity().onBackPressed();
    }
}
