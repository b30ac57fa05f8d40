/*
 * Asks the server through TelvanixApi.resendActivation to send the activation mail again for one
 * address, with a loading dialog covering the request. onResendResult reads the reply: null
 * becomes the no-network message, text starting with "Error" becomes a long toast, and anything
 * else becomes a success dialog.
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

/**
 * Re-sends the activation e-mail. The progress dialog is shown from the constructor, so the task
 * must be built on the main thread.
 */
class RegisterResendActivationTask extends AsyncTask<Void, Void, String> {
    final RegisterActivity activity;

    private Dialog progressDialog;
    /**
     * Passed to resendActivation unchanged; the task does no validation of its own.
     */
    private String email;

    public RegisterResendActivationTask(RegisterActivity activity, String email) {
        this.activity = activity;
        this.email = email;

        progressDialog = DialogHelper.createLoadingDialog(activity, TelvanixUtils.getResources().
                getString(R.string.message_login_resending_email));
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        // Any network or parse failure leaves this null, which is reported as a connection error.
        String result = null;
        try {
            // Runs on the worker thread while the dialog stays up until onPostExecute.
            result = TelvanixApi.resendActivation(email);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        onResendResult(result);
    }

    protected void onResendResult(String result) {
        // The dialog is closed before any branch, so every outcome removes it.
        progressDialog.cancel();
        if (result == null) {
            DialogHelper.showMessage(activity, Messages.noNetworkMessage);
        } else {
            DebugLog.d(result);
            // Server failures arrive as text starting with "Error" and are shown as given. Any
            // other text is treated as success.
            if (result.startsWith("Error")) {
                // For example, a reply of "Error: ..." appears as a long toast with the server
                // text as given.
                TelvanixUtils.showToastDefault(activity, result, Toast.LENGTH_LONG);
            } else {
                DialogHelper.showMessage(activity, TelvanixUtils.getResources().getString(R.string.message_resend_activation_success));
            }
        }
    }
}
