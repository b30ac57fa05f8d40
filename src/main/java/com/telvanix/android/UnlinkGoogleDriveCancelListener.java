/*
 * Handles the "No" button of the Google Drive unlink confirmation by cancelling the dialog; the
 * link and its flag stay as they were.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class UnlinkGoogleDriveCancelListener implements DialogInterface.OnClickListener {
	final UnlinkGoogleDriveClickListener parent;

	UnlinkGoogleDriveCancelListener(final UnlinkGoogleDriveClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(final DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
