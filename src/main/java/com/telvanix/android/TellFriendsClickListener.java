/*
 * Opens the tell-friends screen from the settings page by passing a new TellFriendsFragment to the
 * host UserActivity's back-stack replace.
 */
package com.telvanix.android;

import android.view.View;

class TellFriendsClickListener implements View.OnClickListener {
	final SettingsFragment fragment;
	
	TellFriendsClickListener(final SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		((UserActivity)fragment.getActivity()).replaceFragmentWithBackStack(new TellFriendsFragment(), true);
	}
}
