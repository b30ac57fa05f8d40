/*
 * Decrypts a shared file off the UI thread for ViewerActivity, with a loading dialog shown from
 * onPreExecute until onPostExecute. In the background it downloads the encrypted bytes when none
 * were passed in, using the sender or recipient endpoint depending on viewAsSender. It then
 * decrypts them with the first passkey and the sender email. The returned string is null on
 * success or on a failed download, and "Wrong key" on a padding error. showDecryptResult combines
 * that string with fileBytes to re-prompt for the passkey, show the file, or report a download
 * error.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.crypto.BadPaddingException;

class DecryptTask extends AsyncTask<String, Void, String> {
    final ViewerActivity activity;

    /**
     * Holds the encrypted bytes on entry, or null to trigger a download; a successful decrypt
     * replaces them with the plaintext.
     */
    byte[] fileBytes;

    Dialog progressDialog;

    public DecryptTask(ViewerActivity activity, byte[] fileBytes) {
        this.activity = activity;
        this.fileBytes = fileBytes;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = DialogHelper.createLoadingDialog(activity, null);
        progressDialog.show();
    }

    /**
     * Only passkeys[0] is read, so execute must be given at least one key.
     */
    protected String decryptFile(String... passkeys) {
        String result = null;
        if (!isCancelled()) {
            if (fileBytes == null) {
                try {
                    if (activity.viewAsSender) {
                        fileBytes = TelvanixApi.downloadProtectedFileAsSender(activity.guid, passkeys[0]);
                    } else {
                        fileBytes = TelvanixApi.downloadProtectedFile(activity.guid, passkeys[0]);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                fileBytes = TelvanixUtils.decrypt(passkeys[0], fileBytes, activity.senderEmail);
            } catch (BadPaddingException e) {
                e.printStackTrace();
                result = "Wrong key";
            }
        }
        return result;
    }

    protected void showDecryptResult(String result) {
        progressDialog.cancel();
        if (result != null && result.equals("Wrong key")) {
            // fileBytes still holds the encrypted bytes here, because decrypt threw before its
            // result was assigned.
            activity.viewPassword(fileBytes);
            TelvanixUtils.showToastDefault(activity, activity.getString(R.string.message_viewer_error_wrong_passkey), Toast.LENGTH_SHORT);
        } else if (fileBytes != null) {
            if (activity.fileName.endsWith(".pdf")) {
                activity.viewPdfDirect(fileBytes);
            } else {
                activity.viewByIntent(fileBytes);
            }
        } else {
            // No bytes means the download produced nothing; cancelling this message closes the
            // viewer through DecryptCancelListener.
            DialogHelper.showMessageWithCancel(activity, activity.getString(R.string.message_viewer_error_download_file),
                    new DecryptCancelListener(this));
        }
    }

    protected String doInBackground(String[] passkeys) {
        return decryptFile(passkeys);
    }

    protected void onPostExecute(String result) {
        showDecryptResult(result);
    }
}
