/*
 * Handles the reply dialog's send button. It reads the typed message from the dialog's view and
 * trims it. If the message is not empty, it starts a ReplyNoteTask with the viewer's time, sender,
 * "Re: " subject, web view, forwarding flag, the dialog and a recipient list.
 */
package com.telvanix.android;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telvanix.android.utils.TelvanixUtils;

import java.util.ArrayList;

class ReplySendListener implements DialogInterface.OnClickListener {
    final ReplyButtonListener parent;
    final View dialogView;

    ReplySendListener(ReplyButtonListener parent, View dialogView) {
        this.parent = parent;
        this.dialogView = dialogView;
    }

    public void onClick(DialogInterface dialog, int which) {
        EditText replyEdit = (EditText) dialogView.findViewById(R.id.dialog_reply_edittext);
        final String message = replyEdit.getText().toString().trim();
        ArrayList<String> recipients = new ArrayList<String>();
        // The recipient list holds only the "watermark" marker when watermarking is on, and is
        // empty otherwise; no addresses are added here.
        if (parent.activity.watermarkEnabled) {
            recipients.add("watermark");
        }
        // A message of only spaces trims to empty, so it shows an error toast and no task starts.
        if (message.length() == 0) {
            TelvanixUtils.showToastDefault(parent.activity, parent.activity.getString(R.string.message_error_share_empty_message), Toast.LENGTH_LONG);
        } else {
            new ReplyNoteTask(parent.activity, parent.activity.timeFull, parent.activity.senderEmail,
                    message, "Re: " + parent.activity.fileName, parent.activity.webView, parent.activity.forwardingAllowed, dialog, recipients).execute();
        }
    }
}
