/*
 * Dialog button listener that dismisses the calling dialog whatever button index was pressed;
 * apart from the activity reference it keeps no state.
 */
package com.telvanix.android;

import android.content.DialogInterface;

/**
 * Button handler that only closes the dialog and starts no further work.
 */
class DismissClickListener implements DialogInterface.OnClickListener {
    final UserActivity activity;
    
    DismissClickListener(final UserActivity activity) {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
    
}
