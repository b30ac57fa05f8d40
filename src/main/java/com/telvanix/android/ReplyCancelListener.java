/*
 * Cancel button of the reply dialog; it only dismisses the dialog, so no reply task is started.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class ReplyCancelListener implements DialogInterface.OnClickListener {
    final ReplyButtonListener parent;

    ReplyCancelListener(ReplyButtonListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
