/*
 * Sends the two strings given to execute to TelvanixApi.updateName off the main thread and reports
 * the outcome on the activity. onPreExecute creates the loading dialog that handleSubmitResult
 * later cancels, so the handler relies on it having run first. A null result means the call
 * failed, a result starting with "Error" is shown as it is, and any other result marks the user
 * active, stores the name fields and shows a success dialog.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.os.AsyncTask;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DialogHelper;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * Task for submitting the user's name on the registration page.
 *
 */
class NewUserSetupTask extends AsyncTask<String, Integer, String> {

	final NewUserSetupActivity activity;
	Dialog progressDialog;

	NewUserSetupTask(NewUserSetupActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		return submitNewUser(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleSubmitResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = DialogHelper.createLoadingDialog(activity, null);
		progressDialog.show();
	}

	protected String submitNewUser(String... params) {
		try {
			// URL, network and JSON failures all fall through to return null, which the result
			// handler reports with the no-network message.
			return TelvanixApi.updateName(params[0], params[1]);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void handleSubmitResult(String result) {
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}

		if (result != null) {
			if (result.startsWith("Error")) {
				DialogHelper.showMessage(activity, result);
			}
			else {
				try {
					TelvanixApi.getUser().put("StatusInvite", "Active");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The stored name comes from the trimmed text fields, not from the strings that
				// were sent to the server.
				TelvanixApi.setName(activity.firstNameField.getText().toString().trim(), activity.lastNameField.getText().toString().trim());
				// Cancelling this dialog runs openUserPage through SetupCancelListener.
				DialogHelper.showMessageWithCancel(activity, TelvanixUtils.getResources().getString(R.string.message_new_user_setup_success), new SetupCancelListener(this));
			}
		}
		else {
			DialogHelper.showMessage(activity, Messages.noNetworkMessage);
		}
	}

}
