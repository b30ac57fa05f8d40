/*
 * Forwards a positive button click to ThreeButtonShowListener's positiveListener; because which is
 * fixed, each button needs its own forwarding class.
 */
package com.telvanix.android.utils;

import android.view.View;

class ThreeButtonPositiveClickListener implements View.OnClickListener {
	final ThreeButtonShowListener owner;
	
	ThreeButtonPositiveClickListener(ThreeButtonShowListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Positive button: calls with DialogHelper.currentDialog and which always 0.
		owner.positiveListener.onClick(DialogHelper.currentDialog, 0);
	}
}
