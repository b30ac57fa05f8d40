/*
 * Handles a tap on the push-notification switch by reading its new state: on subscribes to push
 * through UserActivity, and off unsubscribes.
 */
package com.telvanix.android;

import android.view.View;

class PushNotificationSwitchListener implements View.OnClickListener {
	final SettingsFragment fragment;

	PushNotificationSwitchListener(final SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		if (fragment.pushNotiSwitch.isChecked())
			((UserActivity) fragment.getActivity()).subscribePush(true);
		else
			((UserActivity) fragment.getActivity()).unsubscribePush(true);
	}
}
