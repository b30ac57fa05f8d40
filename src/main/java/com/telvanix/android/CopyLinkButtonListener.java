package com.telvanix.android;

import android.view.View;

class CopyLinkButtonListener implements View.OnClickListener {
    final CopyLinkActivity activity;

    CopyLinkButtonListener(CopyLinkActivity activity) {
        this.activity = activity;
    }

    /**
     * The button only delegates to copyLinkMessage on the activity.
     */
    public void onClick(View v) {
        activity.copyLinkMessage();
    }
}
