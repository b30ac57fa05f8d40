/*
 * Forwards a neutral button click to ThreeButtonShowListener's neutralListener; because which is
 * fixed, each button needs its own forwarding class.
 */
package com.telvanix.android.utils;

import android.view.View;

class ThreeButtonNeutralClickListener implements View.OnClickListener {
	final ThreeButtonShowListener owner;
	
	ThreeButtonNeutralClickListener(ThreeButtonShowListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Neutral button: calls with DialogHelper.currentDialog and which always 0.
		owner.neutralListener.onClick(DialogHelper.currentDialog, 0);
	}
}
