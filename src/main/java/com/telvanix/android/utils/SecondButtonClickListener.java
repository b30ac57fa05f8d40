/*
 * Sends a tap on the second dialog button to the negative listener of its TwoButtonShowListener,
 * with which set to 0.
 */
package com.telvanix.android.utils;

import android.view.View;

class SecondButtonClickListener implements View.OnClickListener {
	final TwoButtonShowListener owner;
	
	SecondButtonClickListener(TwoButtonShowListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.negativeListener.onClick(DialogHelper.currentDialog, 0);
	}
}
