/*
 * Forwards a negative button click to ThreeButtonShowListener's negativeListener; because which is
 * fixed, each button needs its own forwarding class.
 */
package com.telvanix.android.utils;

import android.view.View;

class ThreeButtonNegativeClickListener implements View.OnClickListener {
	final ThreeButtonShowListener owner;

	ThreeButtonNegativeClickListener(ThreeButtonShowListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Negative button: calls with DialogHelper.currentDialog and which always 0.
		owner.negativeListener.onClick(DialogHelper.currentDialog, 0);
	}
}
