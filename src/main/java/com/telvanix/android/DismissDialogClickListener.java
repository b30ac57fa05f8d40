/*
 * Closes its dialog by cancelling it, which also fires any OnCancelListener attached to that
 * dialog.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
	final UserActivity activity;

	DismissDialogClickListener(UserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
