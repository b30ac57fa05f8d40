/*
 * Relays a click into LoginActivity.onForgotPasswordClick and holds no state besides the activity.
 */
package com.telvanix.android;

import android.view.View;

/**
 * Every click opens the password reset, whichever view it is attached to.
 */
class ForgotPasswordClickListener implements View.OnClickListener {

	final LoginActivity activity;

	ForgotPasswordClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onForgotPasswordClick();
	}

}
