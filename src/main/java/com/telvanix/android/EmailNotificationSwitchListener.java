/*
 * On each tap of the e-mail notification switch, starts an EmailNotificationTask with the switch's
 * checked state, which the tap has already toggled.
 */
package com.telvanix.android;

import android.view.View;

class EmailNotificationSwitchListener implements View.OnClickListener {
	final SettingsFragment fragment;

	EmailNotificationSwitchListener(final SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		new EmailNotificationTask(fragment).execute(new Boolean[] {Boolean.valueOf(fragment.emailNotiSwitch.isChecked())});
	}
}
