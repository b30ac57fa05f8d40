/*
 * Starts a SetPasswordTask for the Google sign-up screen on each tap of its button.
 */
package com.telvanix.android;

import android.view.View;

class SetPasswordGooglePlusClickListener implements View.OnClickListener {
	final SetPasswordGooglePlusActivity activity;

	SetPasswordGooglePlusClickListener(final SetPasswordGooglePlusActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		new SetPasswordTask(activity).execute();

	}

}
