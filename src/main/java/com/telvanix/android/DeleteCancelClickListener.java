/*
 * Backs out of the delete confirmation: cancelling the dialog closes it without starting the
 * delete task.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class DeleteCancelClickListener implements DialogInterface.OnClickListener {
	final DeleteShareClickListener parent;

	DeleteCancelClickListener(DeleteShareClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
