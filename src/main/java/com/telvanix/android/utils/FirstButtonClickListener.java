/*
 * Sends a tap on the first dialog button to the positive listener of its TwoButtonShowListener,
 * with which set to 0.
 */
package com.telvanix.android.utils;

import android.view.View;

class FirstButtonClickListener implements View.OnClickListener {
	final TwoButtonShowListener owner;
	
	FirstButtonClickListener(TwoButtonShowListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.positiveListener.onClick(DialogHelper.currentDialog, 0);
	}
}
