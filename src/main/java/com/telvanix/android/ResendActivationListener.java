/*
 * Dialog button handler that starts a ResendActivationTask for the email it was built with.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class ResendActivationListener implements DialogInterface.OnClickListener {

	final LoginActivity activity;
	final String email;

	ResendActivationListener(LoginActivity activity, String email) {
		this.activity = activity;
		this.email = email;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new ResendActivationTask(activity, email).execute();
	}
}
