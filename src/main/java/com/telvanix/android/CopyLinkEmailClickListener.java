/*
 * View click listener for the email button; it opens the send-link dialog on the held
 * CopyLinkActivity and ignores the clicked view.
 */
package com.telvanix.android;

import android.view.View;

class CopyLinkEmailClickListener implements View.OnClickListener {
    final CopyLinkActivity activity;

    CopyLinkEmailClickListener(CopyLinkActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.showSendLinkDialog();
    }
}
