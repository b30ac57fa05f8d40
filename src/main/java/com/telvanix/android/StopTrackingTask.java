/*
 * Ends a tracking session in the background by calling TelvanixApi.stopTrack with the first three
 * execute arguments. It then only logs the outcome and shows nothing to the user. A null result,
 * from an exception or a skipped call, logs the no-network message.
 */
package com.telvanix.android;

import android.os.AsyncTask;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.TelvanixApi;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class StopTrackingTask extends AsyncTask<String, Void, String> {
    final ViewerActivity activity;

    StopTrackingTask(ViewerActivity activity) {
        this.activity = activity;
    }

    protected String stopTracking(String... args) {
        String result = null;
        try {
            // args needs at least two entries for this check, and three when the request is made.
            // If args[1] is null, no request is made and the result stays null.
            if (args[1] != null)
                result = TelvanixApi.stopTrack(args[0], args[1], args[2]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void showStopTrackingResult(String result) {
        super.onPostExecute(result);
        if (result == null) {
            DebugLog.d(Messages.noNetworkMessage);
        } else {
            // An error response is logged and is still followed by the stopped line.
            if (result.startsWith("Error")) {
                DebugLog.d(result);
            }
            // The key logged here is read from the activity when this runs, not taken from args.
            DebugLog.d("Stopped tracking " + activity.sessionKey);
        }
    }

    protected String doInBackground(String[] args) {
        return stopTracking(args);
    }

    protected void onPostExecute(String result) {
        showStopTrackingResult(result);
    }
}
