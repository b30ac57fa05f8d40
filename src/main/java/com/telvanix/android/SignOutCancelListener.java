/*
 * Handles the "No" button of the sign-out confirmation by cancelling the dialog and leaving the
 * user signed in.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class SignOutCancelListener implements DialogInterface.OnClickListener {
	final SignOutClickListener parent;
	
	SignOutCancelListener(final SignOutClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
