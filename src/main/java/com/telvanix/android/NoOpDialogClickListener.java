/*
 * Does nothing on click. An AlertDialog button that uses it still closes the dialog through the
 * platform's default handling.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	final UserActivity activity;

	NoOpDialogClickListener(UserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
