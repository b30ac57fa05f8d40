/*
 * Asks the server to send a password-reset e-mail and reports the outcome on the reset-password
 * screen. doInBackground sends the first e-mail argument to TelvanixApi.forgotPassword.
 * onPostExecute passes the reply to onPasswordResetResult. There, null means the call threw, and
 * "OK" shows a success message. Cancelling that message moves on to login through
 * ResetSuccessCancelListener. Any other reply is toasted as the server's error text.
 */
package com.telvanix.android;

import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class ResetPasswordTask extends AsyncTask<String, Void, String> {
    final ResetPasswordActivity activity;

    ResetPasswordTask(final ResetPasswordActivity activity) {
        this.activity = activity;
    }

    protected String doInBackground(final String... emails) {
        try {
            // Only the first argument is read, so execute must be given at least one e-mail.
            return TelvanixApi.forgotPassword(emails[0]);
        } catch (final MalformedURLException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String result) {
        onPasswordResetResult(result);
    }

    protected void onPasswordResetResult(final String result) {
        // The submit button is turned back on before the branch, so the user can retry on every
        // outcome.
        activity.submitButton.setEnabled(true);
        if (result == null) {
            DialogHelper.showMessage(activity, Messages.noNetworkMessage);
        } else if (result.equals("OK")) {
            DialogHelper.showMessageWithCancel(activity, TelvanixUtils.getResources().getString(R.string.message_reset_password_success), new ResetSuccessCancelListener(this));
        } else {
            TelvanixUtils.showToastDefault(activity, result, Toast.LENGTH_LONG);
        }
    }
}
