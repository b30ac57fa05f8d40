package com.telvanix.android;

import android.content.DialogInterface;

/**
 * Listener for dismissing a dialog when a button is
 * pressed.
 *
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
	
	final ReceiveHomeFragment fragment;
	
	DismissDialogListener(ReceiveHomeFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Uses cancel, so any cancel listener on the dialog also runs.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	
}
