/*
 * Runs TelvanixApi.loadShareOptions in the background when a screen resumes. The call's result is
 * not kept, and the activity is not called back.
 */
package com.telvanix.android;

import android.os.AsyncTask;

import com.telvanix.android.utils.TelvanixApi;

import java.io.IOException;
import java.net.MalformedURLException;

class UserRefreshTask extends AsyncTask<Void, Void, Void> {

	final BaseActivity activity;

	UserRefreshTask(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return refreshUserData(params);
	}

	/**
	 * Network or URL failures are printed and swallowed, so a failed refresh leaves the share
	 * options as they were without telling the user.
	 */
	protected Void refreshUserData(Void... params) {
		try {
			TelvanixApi.loadShareOptions();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
