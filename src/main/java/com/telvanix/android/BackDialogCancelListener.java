/*
 * Any cancellation of the dialog this listener is attached to calls the activity's goHome, the
 * same handling as the activity dialog listener.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class BackDialogCancelListener implements DialogInterface.OnCancelListener {
	final UserActivity activity;

	BackDialogCancelListener(UserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.goHome();
	}
}
