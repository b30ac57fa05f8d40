/*
 * Sends new recipients for the share open in ViewerActivity and reports the answer. onPreExecute
 * shows a loading dialog. doInBackground calls addRecipient, which passes activity.guid and the
 * first list to TelvanixApi.addShareRecipients. onPostExecute hands the result to
 * showAddRecipientResult, which closes the dialog and shows a toast or a message. With the raw
 * ArrayList type, the lists' element type is not checked here.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.util.ArrayList;

/**
 * Adds share recipients behind a loading dialog. Only the first list passed to execute is sent.
 */
class ViewerAddRecipientsTask extends AsyncTask<ArrayList, Void, String> {

    /**
     * Set in onPreExecute and touched again only in showAddRecipientResult.
     */
    private Dialog progressDialog;

    final ViewerActivity activity;

    ViewerAddRecipientsTask(ViewerActivity activity) {
        this.activity = activity;
    }

    protected void onPreExecute() {
        progressDialog = DialogHelper.createLoadingDialog(activity, TelvanixUtils.getResources().getString(R.string.message_adding_recipient));
        progressDialog.show();
    }

    /**
     * activity.guid is read on the worker thread when the task runs, so the value current at that
     * moment is sent.
     */
    protected String addRecipient(ArrayList... emails) {
        return TelvanixApi.addShareRecipients(activity.guid, emails[0]);
    }

    protected void showAddRecipientResult(String result) {
        // onPostExecute delegates here, so the super call is made explicitly.
        super.onPostExecute(result);
        // Guarded by isShowing, so a dialog that is already gone is left alone.
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        // A null result means no response and gives a generic toast. "OK" means success. Any other
        // string is shown as-is in a message dialog.
        if (result == null) {
            TelvanixUtils.showToastDefault(activity, Messages.noNetworkMessage, Toast.LENGTH_LONG);
        } else {
            if (result.equals("OK")) {
                // The success text depends on whether the viewer was opened from a note.
                TelvanixUtils.showToastDefault(activity, TelvanixUtils.getResources().getString((activity.fromNote ? R.string.message_share_note_success : R.string.message_share_file_success)), Toast.LENGTH_LONG);
            } else {
                DialogHelper.showMessage(activity, result);
            }
        }
    }

    /**
     * An array parameter instead of varargs still overrides doInBackground.
     */
    protected String doInBackground(ArrayList[] emails) {
        return addRecipient(emails);
    }

    protected void onPostExecute(String result) {
        showAddRecipientResult(result);
    }
}
