/*
 * Sends the feedback text to the server in the background while a loading dialog is shown, then
 * reports the outcome on the feedback screen. The dialog opens when the task is built.
 * doInBackground returns the server's string, or null after a URL, I/O or JSON exception.
 * handleSendResult closes the dialog, logs an analytics event and, if the fragment is still
 * attached, shows an error dialog, a success dialog whose cancel leaves the screen, or the
 * no-network message.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.os.AsyncTask;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.auth.UserSession;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DialogHelper;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class FeedbackSendTask extends AsyncTask<Void, Void, String> {
    final FeedbackFragment feedbackFragment;
    private String feedbackText;
    private Dialog progressDialog;

    public FeedbackSendTask(FeedbackFragment feedbackFragment, String feedbackText) {
        this.feedbackFragment = feedbackFragment;
        this.feedbackText = feedbackText;
        progressDialog = DialogHelper.createLoadingDialog(feedbackFragment.getActivity(),
                TelvanixUtils.getResources().getString(R.string.message_feedback_sending));
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        return sendFeedback(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleSendResult(result);
    }

    protected String sendFeedback(Void... params) {
        try {
            return TelvanixApi.sendFeedback(feedbackText);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // handleSendResult treats null as the no-network case.
        return null;
    }

    protected void handleSendResult(String result) {
        // The dialog is closed and the analytics event is sent before the attachment check, so
        // both happen even when the screen is gone; the event's value is the text length in
        // characters.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }

        // Analytics
        UserSession.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Settings").setAction("Send Feedback").setLabel("Feedback")
                .setValue(feedbackText.length()).build());

        // A screen left while the request ran (the device turned, or it was closed) shows nothing.
        if (!feedbackFragment.isAdded()) {
            return;
        }

        if (result != null) {
            if (result.startsWith("Error")) {
                DialogHelper.showMessage(feedbackFragment.getActivity(), result);
            } else {
                // Cancelling the success dialog calls onBackPressed through
                // FeedbackSuccessCancelListener, leaving the feedback screen.
                DialogHelper
                        .showMessageWithCancel(feedbackFragment.getActivity(),
                                TelvanixUtils.getResources().getString(R.string.message_feedback_success),
                                new FeedbackSuccessCancelListener(this));
            }
        } else {
            DialogHelper.showMessage(feedbackFragment.getActivity(), Messages.noNetworkMessage);
        }
    }
}
