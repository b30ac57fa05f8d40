/*
 * Changes the account password off the UI thread and reports the outcome in the fragment's
 * activity. doInBackground passes the old and new passwords to TelvanixApi.changePassword.
 * onPostExecute hands handleResult the reply, or null after any caught failure.
 */
package com.telvanix.android;

import android.os.AsyncTask;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class ChangePasswordTask extends AsyncTask<String, Void, String> {

	final ChangePasswordFragment fragment;

	ChangePasswordTask(ChangePasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected String doInBackground(String... oldAndNewPasswords) {
		return changePassword(oldAndNewPasswords);
	}

	@Override
	protected void onPostExecute(String response) {
		handleResult(response);
	}

	/**
	 * Needs at least two arguments, old password first and new second. Fewer throws
	 * ArrayIndexOutOfBoundsException, which none of these catches handle.
	 */
	protected String changePassword(String... oldAndNewPasswords) {
		try {
			return TelvanixApi.changePassword(oldAndNewPasswords[0], oldAndNewPasswords[1]);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void handleResult(String response) {
		// A screen left while the request ran shows no message.
		if (!fragment.isAdded()) {
			return;
		}

		if (response != null) {
			if (response.startsWith("Error")) {
				DialogHelper.showMessage(fragment.getActivity(), response);
			} else {
				// Cancelling this success dialog runs FragmentBackCancelListener with this task.
				DialogHelper.showMessageWithCancel(fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_change_password_success), new FragmentBackCancelListener(this));
			}
		} else {
			// Null means a caught URL, I/O or JSON failure. Unlike the success case, this message
			// has no cancel listener.
			DialogHelper.showMessage(fragment.getActivity(), Messages.noNetworkMessage);
		}
	}

}
