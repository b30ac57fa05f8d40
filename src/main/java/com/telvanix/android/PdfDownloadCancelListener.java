/*
 * Cancel listener for the download error dialog of PdfDownloadTask; it reaches the viewer through
 * the task's activity field to close it.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class PdfDownloadCancelListener implements DialogInterface.OnCancelListener {
    final PdfDownloadTask parent;

    PdfDownloadCancelListener(PdfDownloadTask parent) {
        this.parent = parent;
    }

    public void onCancel(DialogInterface dialogInterface) {
        // Closing the download error dialog leaves the viewer, since there is nothing to show.
        parent.activity.closeViewer();
    }
}
