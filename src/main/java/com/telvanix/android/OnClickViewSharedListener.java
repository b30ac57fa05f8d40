/*
 * View-now button of the message-only first-view prompt: it dismisses the dialog and opens the
 * receiver viewer from the JSON captured when the prompt was built. It uses the task's timeLeft,
 * already set by checkShareAccess, and JSON errors are only printed.
 */
package com.telvanix.android;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class OnClickViewSharedListener implements DialogInterface.OnClickListener {
    final DocumentOpenTask task;
    final JSONObject receiveInfo;
    final JSONObject fileInfo;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        try {
            task.openViewerForReceive(fileInfo, receiveInfo);
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    OnClickViewSharedListener(DocumentOpenTask task, JSONObject fileInfo, JSONObject receiveInfo) {
        this.task = task;
        this.fileInfo = fileInfo;
        this.receiveInfo = receiveInfo;
    }
}
