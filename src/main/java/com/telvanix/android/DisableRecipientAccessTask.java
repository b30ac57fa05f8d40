/*
 * Revokes a recipient's access from the track info screen. doInBackground casts its params to
 * String[] and calls disableAccess off the UI thread, and onPostExecute runs onAccessDisabled on
 * the UI thread, which closes the fragment's progress dialog and reports failures. Unlike
 * EnableRecipientAccessTask, no row is updated on success.
 */
package com.telvanix.android;

import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.auth.Messages;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * Revokes a recipient's access; params[0] and params[1] are passed in that order, so both must be
 * given.
 */
class DisableRecipientAccessTask extends AsyncTask {
	final TrackInfoFragment fragment;

	@Override
	protected Object doInBackground(Object[] params) {
		return disableAccess((String[]) params);
	}

	@Override
	protected void onPostExecute(Object jsonString) {
		onAccessDisabled((String) jsonString);
	}

	public DisableRecipientAccessTask(TrackInfoFragment fragment, RecipientViewHolder holder) {
		this.fragment = fragment;
	}

	/**
	 * params[0] and params[1] are passed to disableReceiveAccess unchanged; fewer than two
	 * elements throws ArrayIndexOutOfBoundsException, which the catches do not cover.
	 */
	protected String disableAccess(String... params) {
		String jsonString = null;
		try {
			// URL, IO and JSON exceptions are printed and become null.
			jsonString = TelvanixApi.disableReceiveAccess(params[0], params[1]);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	protected void onAccessDisabled(String jsonString) {
		super.onPostExecute(jsonString);
		// The progress dialog is closed before any message appears, for every outcome including
		// success.
		if (fragment.progressDialog.isShowing()) {
			fragment.progressDialog.cancel();
		}

		// Success shows nothing; only null, a network error, or a reply other than "OK" is
		// reported.
		if (jsonString == null) {
			TelvanixUtils.showToastDefault(fragment.getActivity(), Messages.noNetworkMessage, Toast.LENGTH_LONG);
		} else if (!jsonString.equals("OK")) {
			DialogHelper.showMessage(fragment.getActivity(), jsonString);
		}

	}

}
