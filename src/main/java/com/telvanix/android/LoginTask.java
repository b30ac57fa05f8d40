/*
 * Background login for LoginActivity. The constructor shows a loading dialog naming the email,
 * doInBackground calls TelvanixApi.login, and onPostExecute closes the dialog and acts on the
 * reply string. A null reply, a reply starting with Error, and any other reply each lead to a
 * different response on the activity.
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

class LoginTask extends AsyncTask<Void, Void, String> {

	private Dialog progressDialog;
	private String email, password;
	final LoginActivity activity;

	public LoginTask(LoginActivity activity, String email, String password) {
		super();
		this.activity = activity;
		this.email = email;
		this.password = password;
		// The dialog is shown as soon as the task is built, so it must be built on the UI thread,
		// just before execute.
		progressDialog = DialogHelper
				.createLoadingDialog(
						activity,
						String.format(
								TelvanixUtils
										.getResources()
										.getString(
												R.string.message_login_loading),
								email));
		progressDialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		return requestLogin(params);
	}

	/**
	 * Any of the three caught exceptions gives null, which handleLoginResult reports as the
	 * no-network message.
	 */
	protected String requestLogin(Void... params) {
		try {
			return TelvanixApi.login(email, password);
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
		handleLoginResult(result);
	}

	protected void handleLoginResult(String data) {
		progressDialog.cancel();
		if (data == null)
			DialogHelper.showMessage(
				activity, 
				Messages.noNetworkMessage);
		else {
			DebugLog.d(data);
			if (data.startsWith("Error")) {
				// Only this exact server text offers to resend activation. Any other error text is
				// shown as a long toast.
				if (data.equals("Error: The account is not activated"))
					activity.showResendDialog(email, password);
				else
					TelvanixUtils.showToastDefault(activity, data,
							Toast.LENGTH_LONG);
				// After any error reply the password is cleared and refocused, so the user retypes
				// it.
				activity.passwordText.setText("");
				activity.passwordText.requestFocus();
			} else {
				activity.onLoginSuccess();
			}
		}
	}

}
