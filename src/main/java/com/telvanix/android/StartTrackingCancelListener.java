/*
 * When the tracking error message is cancelled, this backs out of the viewer by calling the
 * activity's onBackPressed through the owning task.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class StartTrackingCancelListener implements DialogInterface.OnCancelListener {
    final StartTrackingTask parent;

    StartTrackingCancelListener(StartTrackingTask parent) {
        this.parent = parent;
    }

    public void onCancel(DialogInterface dialogInterface) {
        parent.activity.onBackPressed();
    }
}
