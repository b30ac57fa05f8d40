/*
 * Starts a ForwardApprovalTask for the stored file name with its flag false, unlike the save-as
 * listener, then dismisses the dialog.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class ExecuteSaveTaskListener implements DialogInterface.OnClickListener {
	final UserActivity activity;
	final String fileName;

	ExecuteSaveTaskListener(UserActivity activity, String fileName) {
		this.activity = activity;
		this.fileName = fileName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new ForwardApprovalTask(activity, fileName, false).execute(new Void[0]);
		dialog.dismiss();
	}
}
