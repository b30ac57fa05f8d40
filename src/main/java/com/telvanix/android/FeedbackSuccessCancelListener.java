/*
 * Cancelling the feedback-success dialog acts like the back button on the fragment's activity,
 * leaving the feedback screen.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class FeedbackSuccessCancelListener implements DialogInterface.OnCancelListener {
    final FeedbackSendTask sendTask;

    FeedbackSuccessCancelListener(FeedbackSendTask sendTask){
        this.sendTask = sendTask;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        sendTask.feedbackFragment.getActivity().onBackPressed();
    }
}
