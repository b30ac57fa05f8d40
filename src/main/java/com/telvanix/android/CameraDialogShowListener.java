/*
 * Waits until the upload dialog is shown, then gives its positive button CameraSaveClickListener,
 * passing along the name field and the captured image bytes.
 */
package com.telvanix.android;

import android.content.DialogInterface;
import android.widget.EditText;

class CameraDialogShowListener implements DialogInterface.OnShowListener {
	final UserActivity activity;
	final EditText input;
	final byte[] data;

	CameraDialogShowListener(UserActivity activity, EditText input, byte[] data) {
		this.activity = activity;
		this.input = input;
		this.data = data;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// Dialog buttons exist only after show. Setting a listener here also stops a positive
		// click from closing the dialog on its own.
		activity.uploadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new CameraSaveClickListener(this));
	}
}
