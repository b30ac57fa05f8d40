/*
 * Encryption runs on the background thread, while the UI changes in onPreExecute and
 * handleEncryptionResult run on the main thread.
 */
package com.telvanix.android;

import android.os.AsyncTask;
import android.view.View;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixUtils;

/**
 * Second step: encrypts fileData with the password, then starts ExtraEncryptionShareTask in
 * runningStep.
 */
class EncryptTask extends AsyncTask<Void, Void, Void> {

    final ExtraEncryptionShareActivity activity;

    EncryptTask(ExtraEncryptionShareActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.headlineView.setText(activity.getString(R.string.text_encrypting));
        activity.subtitleView.setText(activity.getString(R.string.text_encrypt_share_inprogress));
        activity.inProgressLayout.setVisibility(View.VISIBLE);
        activity.finishLayout.setVisibility(View.GONE);
        activity.cancelButton.setVisibility(View.VISIBLE);
        activity.nextButton.setVisibility(View.GONE);
    }

    protected Void encryptFile(Void... empty) {
        // The plaintext in activity.fileData is replaced by the ciphertext, so later steps see
        // only encrypted bytes.
        activity.fileData = TelvanixUtils.encrypt(activity.password, activity.fileData);
        return null;
    }

    @Override
    protected Void doInBackground(Void... empty) {
        return encryptFile();
    }

    protected void handleEncryptionResult(Void _void) {
        if (!activity.runningStep.isCancelled()) {
            if(activity.fileData != null  && activity.fileData.length > 0) {
                // A downloaded file has already used 0 to 50 percent of the bar, so it moves to
                // 75; local data, with no fileUrl, moves only to 50.
                activity.setProgressPercent(activity.fileUrl != null ? 75 : 50);
                // The limit is 30000000 bytes of ciphertext; data at or above it stops the
                // pipeline with a dialog instead of starting the share.
                if (activity.fileData.length < 30000000) {
                    activity.runningStep = new ExtraEncryptionShareTask(activity).execute();
                } else {
                    DialogHelper.showMessageWithCancel(activity, "Error: File size exceeds 30MB after encryption.",
                            new EncryptSizeErrorListener(this));
                }
            } else {
                // A null or zero-length result is treated as an encryption failure.
                DialogHelper.showMessageWithCancel(activity, "Error encrypting",
                        new EncryptErrorListener(this));
            }
        }
    }

    @Override
    protected void onPostExecute(Void _void) {handleEncryptionResult(_void);}
}
