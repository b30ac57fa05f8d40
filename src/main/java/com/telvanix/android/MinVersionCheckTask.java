/*
 * Fetches the app info from the server in the background and checks the minimum Android version it
 * names. When the check finds the installed app too old, a ViewerActivity is backed out of and any
 * other screen shows the upgrade dialog. Otherwise the activity's meetsMinVersion flag is set.
 */
package com.telvanix.android;

import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

class MinVersionCheckTask extends AsyncTask<Void, Void, String> {

	final BaseActivity activity;

	MinVersionCheckTask(BaseActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected void onPostExecute(String result) {
		checkMinVersion(result);
	}

	@Override
	protected String doInBackground(Void... params) {
		return fetchMinVersion(params);
	}

	protected String fetchMinVersion(Void... params) {
		return TelvanixApi.fetchAndroidAppInfo();
	}

	/**
	 * A null reply or any thrown exception shows the no-network toast. A reply starting with Error
	 * is shown as a toast. Malformed JSON is only printed, and meetsMinVersion stays false.
	 */
	protected void checkMinVersion(String data) {
		try {
			if (data != null) {
				if (data.startsWith("Error"))
					TelvanixUtils.showToastDefault(activity, data, Toast.LENGTH_LONG);
				else {
					try {
						String minAndroidVersion = new JSONObject(data)
								.getJSONObject("AppVersion").getString(
										"MinVersion");

						// Compare the minimum version
						if (TelvanixUtils.isVersionNewer(minAndroidVersion)) {
							if (activity instanceof ViewerActivity)
								activity.onBackPressed();
							else
								DialogHelper.showUpgradeRequired(activity);
						} else
							activity.meetsMinVersion = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else
				TelvanixUtils.showToastDefault(activity, Messages.noNetworkMessage,
						Toast.LENGTH_LONG);
		} catch (Exception e) {
			// Catches anything else thrown while handling the reply, including from showing the
			// toast or dialog, and reports it as a network problem.
			e.printStackTrace();
			TelvanixUtils.showToastDefault(activity, Messages.noNetworkMessage,
					Toast.LENGTH_LONG);
		}
		
	}
}
