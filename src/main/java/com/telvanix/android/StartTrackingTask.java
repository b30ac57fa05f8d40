/*
 * Starts a tracking session for a share in the background and keeps the returned session key on
 * the viewer. The background step passes the first guid to TelvanixApi.startTrack, and any
 * exception leaves the result null. showStartTrackingResult then logs a null result, shows the
 * no-network message with cancel for text starting with "Error", and otherwise saves sessionKey.
 */
package com.telvanix.android;

import android.os.AsyncTask;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class StartTrackingTask extends AsyncTask<String, Void, String> {
    final ViewerActivity activity;

    StartTrackingTask(ViewerActivity activity) {
        this.activity = activity;
    }

    protected String startTracking(String... guids) {
        String result = null;
        try {
            result = TelvanixApi.startTrack(guids[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void showStartTrackingResult(String result) {
        super.onPostExecute(result);
        if (result == null) {
            DebugLog.d(Messages.noNetworkMessage);
        } else {
            if (result.startsWith("Error")) {
                DialogHelper.showMessageWithCancel(activity, Messages.noNetworkMessage, new StartTrackingCancelListener(this));
            } else {
                DebugLog.d("Started tracking " + result);
                activity.sessionKey = result;
                // The countdown starts only when timeLeft is positive. With 0 or less, the session
                // key is still saved but no countdown begins.
                if (activity.timeLeft > 0) {
                    activity.startCountdown();
                }
            }
        }
    }

    protected String doInBackground(String[] guids) {
        return startTracking(guids);
    }

    protected void onPostExecute(String result) {
        showStartTrackingResult(result);
    }
}
