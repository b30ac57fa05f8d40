/*
 * Registers a Google-authenticated user with the password typed on the screen, then logs them in.
 * The constructor shows a signing-up dialog, so the task must be built on the UI thread.
 * doInBackground sends the token, "GOOGLE" and the trimmed password to
 * TelvanixApi.registerUserDefault. If the reply is exactly "OK", onSignUpResult chains a
 * GooglePlusLinkTask. Any other text is toasted, and null shows the no-network message.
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

class SetPasswordTask extends AsyncTask<Void, Void, String> {
	final SetPasswordGooglePlusActivity activity;
	private Dialog progressDialog;

	public SetPasswordTask(final SetPasswordGooglePlusActivity activity) {
		this.activity = activity;

		// The dialog is shown here, not in onPreExecute, so it is already visible when execute is
		// called.
		progressDialog = DialogHelper.createLoadingDialog(activity, TelvanixUtils.getResources().getString(R.string.message_register_signing_up));
		progressDialog.show();
	}

	@Override
	protected String doInBackground(final Void... params) {
		// The field is read on the worker thread and trimmed, so "  secret " is sent as "secret".
		final String password = activity.passwordField.getText().toString().trim();
		try {
			return TelvanixApi.registerUserDefault(activity.token, "GOOGLE", password);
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
		onSignUpResult(result);
	}

	protected void onSignUpResult(final String result) {
		// The dialog is closed before any branch, so it never stays open after the call ends.
		progressDialog.cancel();
		if (result == null) {
			DialogHelper.showMessageWithCancel(activity, Messages.noNetworkMessage, null);
		} else {
			DebugLog.d(result);

			// The login task shows its own loading dialog, so this one must be closed first.
			if (result.equals("OK"))
				new GooglePlusLinkTask(activity).execute();
			else
				TelvanixUtils.showToastDefault(activity, result, Toast.LENGTH_LONG);
		}
	}
}
