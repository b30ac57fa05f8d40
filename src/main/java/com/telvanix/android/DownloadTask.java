/*
 * Downloads activity.fileUrl into memory as the first step of the activity's share pipeline.
 * onPreExecute switches the activity to its in-progress layout. downloadFile streams the body and
 * publishes progress, which onProgressUpdate passes to setProgressPercent, and onPostExecute hands
 * the result string to handleResult. That string is null after a cancel during reading, "OK" on
 * success, and otherwise starts with "Error". On success the bytes move to activity.fileData and
 * an EncryptTask becomes activity.runningStep.
 */
package com.telvanix.android;

import android.os.AsyncTask;
import android.view.View;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

class DownloadTask extends AsyncTask<Void, Integer, String>{
    private byte[] buffer;
    /**
     * Collects the whole response body in memory; handleResult copies it into activity.fileData
     * only on success.
     */
    private ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    final ExtraEncryptionShareActivity activity;

    DownloadTask(ExtraEncryptionShareActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.headlineView.setText(activity.getString(R.string.text_encrypting));
        activity.subtitleView.setText(activity.getString(R.string.text_encrypt_share_inprogress));
        activity.inProgressLayout.setVisibility(View.VISIBLE);
        activity.finishLayout.setVisibility(View.GONE);
        activity.cancelButton.setVisibility(View.VISIBLE);
        activity.nextButton.setVisibility(View.GONE);

        DebugLog.d("Downloading from " + activity.fileUrl);
    }

    protected String downloadFile(Void... empty) {
        try {
            URL url = new URL(activity.fileUrl);
            // Proxy.NO_PROXY makes the connection go directly to the host and ignore any
            // configured proxy.
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);

            // The bearer token is sent only for Google Drive sources; other URLs are fetched
            // without an Authorization header.
            if (activity.source.equals("Google Drive")) {
                urlConnection.setRequestProperty("Authorization", "Bearer " + activity.sourceToken);
            }
            urlConnection.setDoInput(true);

            int responseCode = urlConnection.getResponseCode();
            // Every status other than 200 becomes an error string carrying the code and reason
            // phrase, for example "Error download file: 404 Not Found".
            if (responseCode == HttpURLConnection.HTTP_OK) {
                int contentLength = urlConnection.getContentLength();
                InputStream inputStream = urlConnection.getInputStream();
                buffer = new byte[4096];
                long currentSize = 0;

                int readBytes;

                while ((readBytes = inputStream.read(buffer)) != -1) {
                    // Cancellation is checked after each read of up to 4096 bytes; the stream is
                    // closed and null is returned so that handleResult can tell a cancel apart
                    // from a failure.
                    if (isCancelled()) {
                        inputStream.close();
                        return null;
                    }
                    outputStream.write(buffer, 0, readBytes);
                    currentSize += readBytes;
                    // getContentLength returns -1 when the length is unknown, and then no progress
                    // is published.
                    if (contentLength > 0) {
                        // Download fills only the first half of the bar. For example, 250000 of
                        // 1000000 bytes gives 50*250000/1000000 = 12. The product is computed as a
                        // long because currentSize is a long.
                        int percent = (int)(50 * currentSize / contentLength);
                        publishProgress(percent);
                    }
                }
                inputStream.close();

                return "OK";
            } else {
                return "Error download file: " + responseCode + " " + urlConnection.getResponseMessage();
            }

        } catch (MalformedURLException e) {e.printStackTrace();
        } catch (IOException e) {e.printStackTrace();}

        // Exceptions are printed and fall through to this generic error, which handleResult treats
        // like any other "Error" response.
        return "Error download file: Unknown";
    }

    @Override
    protected String doInBackground(Void... nothing) {
        return downloadFile();
    }

    /**
     * Only the first value is used; publishProgress is always called with a single percent.
     */
    protected void updateProgress(Integer... percent) {
        activity.setProgressPercent(percent[0]);
    }

    @Override
    protected void onProgressUpdate(Integer... percent) {updateProgress(percent);}

    protected void handleResult(String response){
        // Checks the task held in activity.runningStep, which is this download until replaced
        // below. After Cancel, no dialog appears.
        if (!activity.runningStep.isCancelled()) {
            // downloadFile returns null only from its cancel branch.
            if (response == null) {
                DialogHelper.showMessageWithCancel(activity, Messages.noNetworkMessage, new DownloadCancelListener(this));
            } else {
                DebugLog.d(response);
                // Both non-200 responses and exceptions produce strings starting with "Error", so
                // both show an error dialog.
                if (response.startsWith("Error")) {
                    DialogHelper.showMessageWithCancel(activity, response, new DownloadErrorListener(this));
                } else {
                    activity.fileData = outputStream.toByteArray();
                    // The encrypt task replaces this one in runningStep, so that Cancel reaches
                    // it.
                    activity.runningStep = new EncryptTask(activity).execute();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {handleResult(response);}
}
