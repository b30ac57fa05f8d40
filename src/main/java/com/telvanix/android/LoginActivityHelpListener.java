package com.telvanix.android;

import android.view.View;

/**
 * Every click opens help, whichever view it is attached to.
 */
class LoginActivityHelpListener implements View.OnClickListener {

	final LoginActivity activity;

	LoginActivityHelpListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showHelp();
	}

}
