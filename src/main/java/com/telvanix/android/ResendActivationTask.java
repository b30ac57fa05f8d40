/*
 * Asks the server in the background to resend the activation email, showing a loading dialog from
 * construction until the reply. It then shows one of three things: a no-network message, the
 * server's error text, or a success message.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DialogHelper;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class ResendActivationTask extends AsyncTask<Void, Void, String> {

	private Dialog progressDialog;
	private String email;
	final LoginActivity activity;

	public ResendActivationTask(LoginActivity activity, String email) {
		super();
		this.activity = activity;
		this.email = email;
		progressDialog = DialogHelper.createLoadingDialog(
				activity,
				TelvanixUtils.getResources().getString(
						R.string.message_login_resending_email));
		// Shown from the constructor, so the task must be created on the UI thread.
		progressDialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		return requestActivationEmail(params);
	}

	/**
	 * Each of the three caught exceptions gives null, which is reported as no network rather than
	 * as a server error.
	 */
	protected String requestActivationEmail(Void... params) {
		try {
			return TelvanixApi.resendActivation(email);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		handleResendResult(result);
	}

	protected void handleResendResult(String result) {
		progressDialog.cancel();
		if (result == null)
			DialogHelper.showMessage(activity, Messages.noNetworkMessage);
		else {
			DebugLog.d(result);
			// A reply starting with Error is shown as it is; any other non-null reply counts as
			// success.
			if (result.startsWith("Error"))
				TelvanixUtils.showToastDefault(activity, result, Toast.LENGTH_LONG);
			else {
				DialogHelper
						.showMessage(
								activity,
								TelvanixUtils.getResources()
										.getString(
												R.string.message_resend_activation_success));
			}
		}
	}

}
