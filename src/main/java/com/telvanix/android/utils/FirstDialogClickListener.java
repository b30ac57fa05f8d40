/*
 * Sends a tap on the first dialog button to the positive listener of its
 * TwoButtonDialogShowListener, with which set to 0.
 */
package com.telvanix.android.utils;

import android.view.View;

class FirstDialogClickListener implements View.OnClickListener {
	final TwoButtonDialogShowListener owner;

	FirstDialogClickListener(TwoButtonDialogShowListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.positiveListener.onClick(DialogHelper.currentDialog, 0);
	}
}
