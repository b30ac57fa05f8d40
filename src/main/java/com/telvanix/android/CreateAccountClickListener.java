/*
 * Holds a LoginActivity reference for its whole lifetime; the handler keeps no state of its own
 * and returns nothing to the framework.
 */
package com.telvanix.android;

import android.view.View;

/**
 * Every click goes to onCreateAccountClick, whichever view it is attached to.
 */
class CreateAccountClickListener implements View.OnClickListener {
	
	final LoginActivity activity;

	CreateAccountClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onCreateAccountClick();
	}

}
