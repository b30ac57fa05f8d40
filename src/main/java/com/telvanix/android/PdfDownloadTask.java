/*
 * Fetches a PDF for ViewerActivity and shows it. onPreExecute puts up a loading dialog, and
 * doInBackground downloads the bytes through TelvanixApi into fileBytes. onPostExecute closes the
 * dialog, then either passes the bytes to viewPdfDirect or shows an error whose cancel closes the
 * viewer. fileBytes is the only state handed from the worker thread to the main thread.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.os.AsyncTask;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Downloads the PDF off the UI thread. fileBytes stays null on any failure, or if the task was
 * cancelled before it ran.
 */
class PdfDownloadTask extends AsyncTask<Void, Void, Void> {
    final ViewerActivity activity;

    byte[] fileBytes;

    /**
     * Created in onPreExecute and cancelled in showDownloadResult.
     */
    Dialog progressDialog;

    PdfDownloadTask(ViewerActivity activity) {
        this.activity = activity;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = DialogHelper.createLoadingDialog(activity, null);
        progressDialog.show();
    }

    /**
     * Runs on the worker thread, reads viewAsSender, guid and senderEmail from the activity, and
     * always returns null.
     */
    protected Void downloadFile(Void... params) {
        if (!isCancelled()) {
            try {
                // viewAsSender picks the sender download; both calls take the guid and the sender
                // email.
                if (activity.viewAsSender) {
                    fileBytes = TelvanixApi.downloadPdfAsSender(activity.guid, activity.senderEmail);
                } else {
                    fileBytes = TelvanixApi.downloadPdf(activity.guid, activity.senderEmail);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void showDownloadResult(Void result) {
        progressDialog.cancel();
        // Only a null array counts as failure; a zero-length array still goes to viewPdfDirect.
        if (fileBytes != null) {
            activity.viewPdfDirect(fileBytes);
        } else {
            // On failure, cancelling the error dialog closes the viewer.
            DialogHelper.showMessageWithCancel(activity, activity.getString(R.string.message_viewer_error_download_file),
                    new PdfDownloadCancelListener(this));
        }
    }

    protected Void doInBackground(Void[] params) {
        return downloadFile(params);
    }

    protected void onPostExecute(Void result) {
        showDownloadResult(result);
    }
}
