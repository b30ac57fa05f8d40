/*
 * Forwards a share to a list of recipients in the background for ViewerActivity, showing a
 * forwarding dialog meanwhile. The background step returns the text from TelvanixApi.forwardShare,
 * or null if a network or JSON exception is thrown. Back on the UI thread, the dialog is closed
 * and the response is read. Text starting with "Error" is shown as a message. Any other text is
 * parsed as JSON, and a success toast is chosen from the ShareForward array, forwardingAllowed and
 * fromNote.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ForwardTask extends AsyncTask<Void, Void, String> {

    final ViewerActivity activity;
    private String senderEmail;
    private String shareGuid;
    /**
     * Null when no note is attached; the five-argument constructor turns an empty string into
     * null, so this task sends either null or a non-empty note.
     */
    private String note;
    private ArrayList<String> recipients;

    private Dialog progressDialog;

    public ForwardTask(ViewerActivity activity, String senderEmail, String shareGuid, ArrayList<String> recipients) {
        this.activity = activity;
        this.senderEmail = senderEmail;
        this.shareGuid = shareGuid;
        this.recipients = recipients;
        this.note = null;
    }

    public ForwardTask(ViewerActivity activity, String senderEmail, String shareGuid, ArrayList<String> recipients, String note) {
        this.activity = activity;
        this.senderEmail = senderEmail;
        this.shareGuid = shareGuid;
        this.recipients = recipients;
        // The note argument must not be null here, because length() is called on it directly.
        if (note.length() > 0) {
            this.note = note;
        } else {
            this.note = null;
        }
    }

    protected void onPreExecute() {
        progressDialog = DialogHelper.createLoadingDialog(activity, TelvanixUtils.getResources().getString(R.string.text_forwarding));
        progressDialog.show();
    }

    protected String sendForward(Void... params) {
        String result = null;
        try {
            result = TelvanixApi.forwardShare(senderEmail, shareGuid, note, recipients);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void showForwardResult(String result) {
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        // A null result, which comes from an exception in the background step, gives no feedback
        // beyond the closed dialog.
        if (result != null) {
            DebugLog.d(result);
            if (!result.startsWith("Error")) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray pending = json.getJSONArray("ShareForward");
                    // When ShareForward has entries, forwardingAllowed decides the toast. "Yes" in
                    // any letter case gives the direct success text, and any other value gives the
                    // ask-success text.
                    if (pending.length() > 0) {
                        if (activity.forwardingAllowed.equalsIgnoreCase("Yes")) {
                            TelvanixUtils.showToastDefault(activity, TelvanixUtils.getResources().getString(activity.fromNote ? R.string.message_forward_note_yes_success : R.string.message_forward_file_yes_success), Toast.LENGTH_LONG);
                        } else {
                            TelvanixUtils.showToastDefault(activity, TelvanixUtils.getResources().getString(R.string.message_forward_ask_success), Toast.LENGTH_LONG);
                        }
                    } else {
                        // An empty ShareForward array also counts as success; fromNote picks
                        // between the note wording and the file wording.
                        TelvanixUtils.showToastDefault(activity, TelvanixUtils.getResources().getString(activity.fromNote ? R.string.message_forward_note_yes_success : R.string.message_forward_file_yes_success), Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // An error response is shown to the user exactly as received.
                DialogHelper.showMessage(activity, result);
            }
        }
    }

    protected String doInBackground(Void[] params) {
        return sendForward(params);
    }

    protected void onPostExecute(String result) {
        showForwardResult(result);
    }
}
