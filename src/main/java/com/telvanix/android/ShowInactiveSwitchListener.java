/*
 * Copies the show-inactive switch's new state into the shared Messages.showInactive flag on each
 * tap; no server call is made.
 */
package com.telvanix.android;

import android.view.View;

import com.telvanix.android.auth.Messages;

class ShowInactiveSwitchListener implements View.OnClickListener {
	final SettingsFragment fragment;
	
	ShowInactiveSwitchListener(final SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		Messages.showInactive = fragment.showInactiveSwitch.isChecked();
	}
}
