/*
 * Dialog button handler that starts a new LoginTask with the stored email and password, so the
 * user does not retype them.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class RetryLoginListener implements DialogInterface.OnClickListener {
	
	final LoginActivity activity;
	final String email, password;

	RetryLoginListener(LoginActivity activity, String email, String password) {
		this.activity = activity;
		this.email = email;
		this.password = password;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A new task is built on every click, because an AsyncTask runs only once.
		new LoginTask(activity, email, password).execute();
	}

}
