/*
 * Handles the "No" button of the Dropbox unlink confirmation by cancelling the dialog; the link
 * and its flag stay as they were.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class UnlinkDropboxCancelListener implements DialogInterface.OnClickListener {
	final UnlinkDropboxClickListener parent;

	UnlinkDropboxCancelListener(final UnlinkDropboxClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(final DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
