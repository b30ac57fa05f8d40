/*
 * Handles a tap on the passcode switch by reading its new state: on opens passcode setup in
 * UserActivity, and off opens passcode verification.
 */
package com.telvanix.android;

import android.view.View;

class PasscodeSwitchListener implements View.OnClickListener {
	final SettingsFragment fragment;

	PasscodeSwitchListener(final SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		if (fragment.passcodeSwitch.isChecked())
			((UserActivity) fragment.getActivity()).openPasscodeSet();
		else
			((UserActivity) fragment.getActivity()).openPasscodeVerify();
	}
}
