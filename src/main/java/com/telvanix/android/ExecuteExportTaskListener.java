/*
 * Starts an ApproveAccessRequestTask for the stored file name with its flag set to false, then
 * dismisses the dialog.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class ExecuteExportTaskListener implements DialogInterface.OnClickListener {
	final UserActivity activity;
	final String fileName;

	ExecuteExportTaskListener(UserActivity activity, String fileName) {
		this.activity = activity;
		this.fileName = fileName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new ApproveAccessRequestTask(activity, fileName, false).execute(new Void[0]);
		dialog.dismiss();
	}
}
