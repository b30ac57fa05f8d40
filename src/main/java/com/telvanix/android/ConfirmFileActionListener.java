/*
 * On confirm, dismisses the dialog first and then starts a RequestAccessTask with the stored file
 * name as its single String parameter.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class ConfirmFileActionListener implements DialogInterface.OnClickListener {
	final UserActivity activity;
	final String fileName;

	ConfirmFileActionListener(UserActivity activity, String fileName) {
		this.activity = activity;
		this.fileName = fileName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		new RequestAccessTask(activity).execute(new String[]{fileName});
	}
}
