/*
 * Closes its dialog with dismiss, which, unlike cancel, does not fire the dialog's
 * OnCancelListener.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
	final UserActivity activity;

	DismissListener(UserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
