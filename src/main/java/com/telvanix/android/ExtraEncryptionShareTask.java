/*
 * Uploads a file with its share options on a background thread and then updates the share screen
 * from the result. doInBackground reads every upload input from the activity's fields and passes
 * them, together with this task, to TelvanixApi.uploadProtectedFileWithProgress. That call can
 * publish percentages through reportProgress, and updateProgress maps them onto the activity's
 * progress bar on the UI thread. onPostExecute passes the returned string to handleResult: null
 * means no network, a string starting with "Error" is shown in a dialog, and any other string
 * becomes the file label and moves the screen to its finished state.
 */
package com.telvanix.android;

import android.os.AsyncTask;
import android.text.Html;
import android.view.View;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.auth.UserSession;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;

public class ExtraEncryptionShareTask extends AsyncTask<Void, Integer, String> {

    final ExtraEncryptionShareActivity activity;

    public ExtraEncryptionShareTask(ExtraEncryptionShareActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        return encryptAndShare(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }

    /**
     * Runs on the background thread; the task passes itself so the upload can call reportProgress
     * while it runs.
     */
    protected String encryptAndShare(Void... params) {
        return TelvanixApi.uploadProtectedFileWithProgress(activity.fileName, activity.fileData,
                activity.destructTime, activity.source, activity.recipients, activity.message, activity.isWebView, activity.shareOptions, this);
    }

    protected void handleResult(String result) {
        // When activity.runningStep has been cancelled, the result is dropped and nothing below
        // runs.
        if (!activity.runningStep.isCancelled()) {
            // Analytics label is the text after the last dot of the file name, so "report.tar.gz"
            // gives "gz", or null when there is no dot; the value is the recipient count, 0 when
            // recipients is null.
            UserSession.tracker.send(
                    new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Share").setAction(activity.source)
                            .setLabel(activity.fileName.contains(".") ? activity.fileName.substring(activity.fileName.lastIndexOf(".")+1) : null)
                            .setValue(activity.recipients == null ? 0 : activity.recipients.size())
                            .build()
            );
            DebugLog.d(result);
            if (result == null) {
                // Cancelling this dialog, like the error dialog below, clicks the activity's
                // cancel button through its listener.
                DialogHelper.showMessageWithCancel(activity, Messages.noNetworkMessage, new ShareTaskCancelListener(this));
            } else if (result.startsWith("Error")) {
                DialogHelper.showMessageWithCancel(activity, result, new ShareErrorCancelListener(this));
            } else {
                // The progress layout and cancel button are swapped for the finish layout and next
                // button.
                activity.fileLabel = result;
                activity.headlineView.setText(
                        activity.getString(R.string.text_additional_encryption));
                activity.subtitleView.setText(Html.fromHtml(activity.getString(R.string.text_encrypt_share_finish, activity.password)));
                activity.inProgressLayout.setVisibility(View.GONE);
                activity.finishLayout.setVisibility(View.VISIBLE);
                activity.cancelButton.setVisibility(View.GONE);
                activity.nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Public because publishProgress is protected; the upload calls it from the background thread
     * and the value reaches updateProgress on the UI thread.
     */
    public void reportProgress(int progress) {
        publishProgress(progress);
    }

    protected void updateProgress(Integer... progress) {
        DebugLog.d("Got " + progress[0] + "%");
        // Example: a reported 40 becomes 40 / 4 + 75 = 85 when fileUrl is set, or 40 / 2 + 50 = 70
        // when it is not; integer division drops remainders.
        if (activity.fileUrl != null) {
            // Upload progress is shown in the 75-100% range
            activity.setProgressPercent((progress[0] / 4 + 75));
        } else {
            // Upload progress is shown in the 50-100% range
            activity.setProgressPercent((progress[0] / 2) + 50);
        }
    }
}
