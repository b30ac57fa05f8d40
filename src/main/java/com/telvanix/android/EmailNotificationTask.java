/*
 * Sends the email-notification on or off choice to the server in the background while a loading
 * dialog is shown. The Boolean given to execute goes to TelvanixApi.setEmailNotifications. On
 * success the choice is stored in Messages.emailNotificationsEnabled and a toast confirms it. A
 * null result, from any caught exception, is shown as the no-network message, and a reply starting
 * with "Error" is shown as it is.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class EmailNotificationTask extends AsyncTask {

    private Dialog progressDialog;

    EmailNotificationTask(final SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    protected String doInBackground(final Object[] objects) {
        // Callers must pass Boolean arguments; only the first is used.
        return updateEmailNotification((Boolean[]) objects);
    }

    @Override
    protected void onPostExecute(final Object result) {
        showResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        // Created on the UI thread before doInBackground runs, and closed in showResult.
        progressDialog = DialogHelper.createLoadingDialog(owner.getActivity(), null);
        progressDialog.show();
    }

    protected String updateEmailNotification(final Boolean... params) {
        // Stays null when any of the three caught exceptions occurs, and showResult reads null as
        // a network failure.
        String result = null;
        try {
            // Kept in a field so showResult knows which state was sent.
            enabled = params[0];
            result = TelvanixApi.setEmailNotifications(enabled);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void showResult(final String result) {
        // Closed first, in every outcome.
        progressDialog.cancel();
        // A screen left while the request ran (the device turned) shows no message.
        if (result == null) {
            if (owner.isAdded()) {
                DialogHelper.showMessage(owner.getActivity(), Messages.noNetworkMessage);
            }
        } else {
            DebugLog.d(result);
            // Any reply not starting with "Error" counts as success.
            if (!result.startsWith("Error")) {
                // Stored even when the screen is gone, so the global flag follows the server.
                Messages.emailNotificationsEnabled = enabled;
                if (owner.isAdded()) {
                    TelvanixUtils.showToastDefault(
                            owner.getActivity(),
                            owner.getString(enabled ? R.string.message_email_notification_on
                                    : R.string.message_email_notification_off),
                            Toast.LENGTH_SHORT);
                }
            } else if (owner.isAdded()) {
                DialogHelper.showMessage(owner.getActivity(), result);
            }
        }
    }

    private boolean enabled;

    final SettingsFragment owner;
}
