/*
 * Adds one email to the fragment's share on a background thread, then applies the server's answer
 * on the UI thread. The address is kept in a field because the result handler still needs it after
 * the request. A null answer means no network, the literal OK means success, and any other text is
 * shown as an error message.
 */
package com.telvanix.android;

import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.util.ArrayList;

class AddRecipientTask extends AsyncTask {
	final TrackInfoFragment fragment;

	AddRecipientTask(TrackInfoFragment fragment) {
		this.fragment = fragment;
	}

	private String recipient;

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast holds because the click listener executes with a real String array, and the raw
		// execute passes that array through unchanged.
		return shareWith((String[]) params);
	}

	@Override
	protected void onPostExecute(Object jsonString) {
		onShareResult((String) jsonString);
	}

	protected String shareWith(String... emails) {
		ArrayList<String> recipientList = new ArrayList<>();
		recipient = emails[0];
		recipientList.add(recipient);
		return TelvanixApi.addShareRecipients(fragment.shareGuid, recipientList);
	}

	protected void onShareResult(String jsonString) {
		super.onPostExecute(jsonString);

		// Relies on the click listener having set fragment.progressDialog before execute.
		if (fragment.progressDialog.isShowing()) {
			fragment.progressDialog.cancel();
		}

		if (jsonString == null) {
			TelvanixUtils.showToastDefault(fragment.getActivity(), Messages.noNetworkMessage, Toast.LENGTH_LONG);
		} else if (jsonString.equals("OK")) {
			TelvanixUtils.showToastDefault(fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_add_recipient_success), Toast.LENGTH_LONG);
			fragment.recipientEmailList.add(recipient);
			fragment.refreshDetails();
			// After the local list is updated, the details are reloaded from the server, and that
			// task opens its own loading dialog.
			new LoadShareDetailsTask(fragment).execute(new Void[0]);
		} else {
			DialogHelper.showMessage(fragment.getActivity(), jsonString);
		}
	}
}
