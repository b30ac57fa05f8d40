/*
 * Button listener for a dialog raised from CopyLinkActivity; a click closes that dialog and leaves
 * the activity as it was.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class SendLinkCancelListener implements DialogInterface.OnClickListener {
    final CopyLinkActivity activity;

    SendLinkCancelListener(CopyLinkActivity activity) {
        this.activity = activity;
    }

    /**
     * Only dismisses the dialog; the activity reference is never touched.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
