package com.telvanix.android;

import android.view.View;

/**
 * Every click goes to onButtonClick, whichever view it is attached to.
 */
class LoginActivityClickListener implements View.OnClickListener {
	
	final LoginActivity activity;

	LoginActivityClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onButtonClick();
	}

}
