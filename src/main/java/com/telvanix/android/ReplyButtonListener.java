/*
 * Opens the reply dialog for the viewed file. It inflates the reply layout, fills the heading with
 * the sender's name, and titles the dialog "Re: " plus the file name.
 */
package com.telvanix.android;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixUtils;

class ReplyButtonListener implements View.OnClickListener {
    final ViewerActivity activity;

    ReplyButtonListener(ViewerActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_viewer_reply, null);
        TextView replyText = (TextView) view.findViewById(R.id.dialog_reply_text);
        replyText.setText(activity.getString(R.string.text_reply_to, activity.senderName));
        // Cancel only dismisses the dialog. The reply button gets this same inflated view, so
        // ReplySendListener can read the typed message from it.
        DialogHelper.showCustomViewDialog(activity, view, "Re: " + activity.fileName, null, TelvanixUtils.getResources().getString(R.string.text_cancel),
                new ReplyCancelListener(this), TelvanixUtils.getResources().getString(R.string.text_reply),
                new ReplySendListener(this, view), null);
    }
}
