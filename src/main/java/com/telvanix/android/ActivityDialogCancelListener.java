/*
 * Sends the user home through the activity's goHome whenever the dialog this listener is attached
 * to is cancelled.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class ActivityDialogCancelListener implements DialogInterface.OnCancelListener {
	final UserActivity activity;

	ActivityDialogCancelListener(UserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.goHome();
	}
}
