/*
 * Closes its dialog with cancel, so any cancel listener set on that dialog, such as one that goes
 * home, also runs.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
	final UserActivity activity;

	CancelDialogClickListener(UserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
