/*
 * Opens the name-change screen from the settings page by passing a new ChangeNameFragment to the
 * host UserActivity's back-stack replace; the host must be a UserActivity.
 */
package com.telvanix.android;

import android.view.View;

class ChangeNameClickListener implements View.OnClickListener {
	final SettingsFragment fragment;
	
	ChangeNameClickListener(final SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		((UserActivity)fragment.getActivity()).replaceFragmentWithBackStack(new ChangeNameFragment(), true);
	}
}
