/*
 * Logs the user in with a Google token after a Google account has been given a password. The
 * constructor shows a loading dialog at once, so the task must be created on the UI thread.
 * doInBackground sends the activity's token to TelvanixApi.login. onPostExecute closes the dialog
 * and branches on the reply text. A null reply means the call threw, and shows the no-network
 * message. A reply starting with "Error" is toasted. Any other reply opens UserActivity.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.content.Intent;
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

class GooglePlusLinkTask extends AsyncTask<Void, Void, String> {
	final SetPasswordGooglePlusActivity activity;
	private Dialog progressDialog;

	public GooglePlusLinkTask(final SetPasswordGooglePlusActivity activity) {
		this.activity = activity;
		// The loading text names the signed-in Google account, read from HomePage's shared Google
		// API client, so that client must already be connected.
		progressDialog = DialogHelper.createLoadingDialog(activity, String.format(TelvanixUtils.getResources().getString(R.string.message_login_loading), com.google.android.gms.plus.Plus.AccountApi.getAccountName(HomePage.googleApiClient)));
		progressDialog.show();
	}

	@Override
	protected String doInBackground(final Void... params) {
		// URL, I/O and JSON failures are only printed, and the task returns null, which
		// onGooglePlusLinked treats as a network failure.
		try {
			return TelvanixApi.login("GOOGLE", activity.token);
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
		onGooglePlusLinked(result);
	}

	protected void onGooglePlusLinked(final String result) {
		// The loading dialog is closed first, so it goes away on every outcome, including failure.
		progressDialog.cancel();
		if (result == null) {
			DialogHelper.showMessage(activity, Messages.noNetworkMessage);
		} else {
			DebugLog.d(result);
			// The server reports failures as text starting with "Error", so any other non-null
			// reply counts as a successful login.
			if (result.startsWith("Error"))
				TelvanixUtils.showToastDefault(activity, result, Toast.LENGTH_LONG);
			else {
				final Intent intent = new Intent(activity, UserActivity.class);
				// A pending "CUSTOMURL GUID" extra is copied onto the UserActivity intent, so a
				// deep-link id survives the login step.
				if (activity.getIntent().hasExtra("CUSTOMURL GUID"))
					intent.putExtra("CUSTOMURL GUID", activity.getIntent().getStringExtra("CUSTOMURL GUID"));
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		}
	}
}
