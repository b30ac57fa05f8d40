/*
 * Fetches the user's info from the server for the settings screen and then redraws it.
 * doInBackground passes the call to loadSettings, which returns null when the request or its
 * parsing throws. onPostExecute hands the reply to onSettingsLoaded. There, null shows the
 * no-network message, and text starting with "Error" is shown as a message. Any other reply makes
 * the fragment redraw itself with updateViews.
 */
package com.telvanix.android;

import android.os.AsyncTask;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class SettingsLoadTask extends AsyncTask<Void, Void, String> {
	final SettingsFragment fragment;

	SettingsLoadTask(final SettingsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	protected String doInBackground(final Void... params) {
		return loadSettings(params);
	}

	protected String loadSettings(final Void... params) {
		try {
			// The returned text is not parsed here. On success it is only logged, and then the
			// views are redrawn.
			return TelvanixApi.fetchUserInfo();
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
		onSettingsLoaded(result);
	}

	protected void onSettingsLoaded(final String result) {
		// A cancelled load, as after sign-out, or one that ends after the screen was left shows
		// nothing at all.
		if (!isCancelled() && fragment.isAdded()) {
			if (result == null) {
				DialogHelper.showMessage(fragment.getActivity(), Messages.noNetworkMessage);
			} else {
				DebugLog.d(result);
				// Replies starting with "Error" are shown in a message dialog, not a toast, while
				// the user stays on the settings page.
				if (result.startsWith("Error"))
					DialogHelper.showMessage(fragment.getActivity(), result);
				else {
					if (fragment.isAdded())
						fragment.updateViews();
				}
			}
		}
	}
}
