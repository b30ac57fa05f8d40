package com.telvanix.android;

import android.content.DialogInterface;

class DownloadCancelListener2 implements DialogInterface.OnCancelListener {
    final DownloadTask2 parent;

    DownloadCancelListener2(DownloadTask2 parent) {
        this.parent = parent;
    }

    public void onCancel(DialogInterface dialogInterface) {
        // Closing the download error dialog leaves the viewer, since there is nothing to show.
        parent.activity.closeViewer();
    }
}
