/*
 * Sends a reply note from the viewer and reports the outcome on the UI thread. The constructor
 * stores every share argument and shows the loading dialog. doInBackground hands off to shareNote,
 * which calls TelvanixApi.shareNoteToRecipient and turns any caught failure into null.
 * onPostExecute passes that string to showShareResult, which records an analytics event and closes
 * the loading dialog on every path. It then shows one of three outcomes: the network message, the
 * server's error text, or a success toast. The caller's reply dialog is closed by this task, so it
 * must still be open when the task finishes.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.auth.UserSession;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;

/**
 * Sends a reply note. The loading dialog is created in the constructor, so the task must be
 * constructed on the UI thread.
 */
class ReplyNoteTask extends AsyncTask<Void, Void, String> {
    final ViewerActivity activity;
    private long destructTime;
    private String recipientEmail;
    private String message;
    private String subject;
    private boolean isWebView;
    /**
     * Passed to the API as the string given; the task never reads or converts it.
     */
    private String forwardingAllowed;
    private Dialog progressDialog;
    /**
     * Owned by the caller; this task only ever calls dismiss on it.
     */
    private DialogInterface dialog;
    /**
     * Stored as the same reference the caller passed and read only when the request runs, so later
     * changes to the list by the caller reach the request.
     */
    private List<String> shareOptions;

    public ReplyNoteTask(ViewerActivity activity, long destructTime, String recipientEmail,
                          String message, String subject, boolean isWebView, String forwardingAllowed, DialogInterface dialog,
                          List<String> shareOptions) {
        this.activity = activity;
        this.destructTime = destructTime;
        this.recipientEmail = recipientEmail;
        this.message = message;
        this.subject = subject;
        this.isWebView = isWebView;
        this.forwardingAllowed = forwardingAllowed;
        this.dialog = dialog;
        this.shareOptions = shareOptions;
        // Shown at construction, not in onPreExecute. It appears as soon as the task is built,
        // before execute.
        progressDialog = DialogHelper.createLoadingDialog(activity,
                TelvanixUtils.getResources().getString(R.string.message_sharing));
        progressDialog.show();
    }

    /**
     * Runs on the worker thread through doInBackground. The params are ignored, and every input
     * comes from fields set in the constructor.
     */
    protected String shareNote(Void... params) {
        String result = null;
        try {
            // The content type is always the fixed string "Note".
            result = TelvanixApi.shareNoteToRecipient(destructTime, subject, recipientEmail, "Note", message, isWebView, forwardingAllowed, shareOptions);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on the UI thread through onPostExecute, so it may close dialogs and show toasts.
     */
    protected void showShareResult(String result) {
        // Tracked before the result is checked, so the event fires on failures too.
        UserSession.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("Share")
                        .setAction("Note")
                        .setLabel(subject)
                        .setValue(1L).build()
        );
        // Null and "Error" results leave the reply dialog open for another try. Only success
        // dismisses it.
        if (result == null) {
            progressDialog.cancel();
            DialogHelper.showMessage(activity, Messages.noNetworkMessage);
        } else {
            // Only non-null results reach the debug log.
            DebugLog.d(result);
            if (result.startsWith("Error")) {
                progressDialog.cancel();
                DialogHelper.showMessage(activity, result);
            } else {
                progressDialog.cancel();
                dialog.dismiss();
                TelvanixUtils.showToastDefault(activity, activity.getString(R.string.message_reply_success), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Declared with an array parameter rather than varargs, it still overrides the AsyncTask
     * method because the two signatures are the same after erasure.
     */
    protected String doInBackground(Void[] voids) {
        return shareNote(voids);
    }

    protected void onPostExecute(String s) {
        showShareResult(s);
    }
}
