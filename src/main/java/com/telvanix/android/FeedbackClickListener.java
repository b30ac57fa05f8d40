/*
 * Opens the feedback screen from the settings page by passing a new FeedbackFragment to the host
 * UserActivity's back-stack replace.
 */
package com.telvanix.android;

import android.view.View;

class FeedbackClickListener implements View.OnClickListener {
	final SettingsFragment fragment;
	
	FeedbackClickListener(final SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		((UserActivity)fragment.getActivity()).replaceFragmentWithBackStack(new FeedbackFragment(), true);
	}
}
