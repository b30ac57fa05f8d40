/*
 * Starts a RequestAccessTask for the stored file name and then dismisses the dialog; the task runs
 * asynchronously, so closing the dialog does not wait for it.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class RunFileActionDismissListener implements DialogInterface.OnClickListener {
	final UserActivity activity;
	final String fileName;

	RunFileActionDismissListener(UserActivity activity, String fileName) {
		this.activity = activity;
		this.fileName = fileName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new RequestAccessTask(activity).execute(new String[]{fileName});
		dialog.dismiss();
	}
}
