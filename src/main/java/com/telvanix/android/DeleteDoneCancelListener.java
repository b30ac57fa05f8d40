/*
 * When its dialog is cancelled, triggers Back on the task's fragment activity, leaving the screen
 * of the share that the delete task handled.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class DeleteDoneCancelListener implements DialogInterface.OnCancelListener {
	final DeleteShareFromInfoTask task;

	DeleteDoneCancelListener(DeleteShareFromInfoTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.fragment.getActivity().onBackPressed();
	}
}
