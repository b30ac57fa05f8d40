/*
 * Starts a ForwardApprovalTask for the stored file name with its flag true, then dismisses the
 * dialog; the plain save listener uses false.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class ExecuteSaveAsTaskListener implements DialogInterface.OnClickListener {
	final UserActivity activity;
	final String fileName;

	ExecuteSaveAsTaskListener(UserActivity activity, String fileName) {
		this.activity = activity;
		this.fileName = fileName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new ForwardApprovalTask(activity, fileName, true).execute(new Void[0]);
		dialog.dismiss();
	}
}
