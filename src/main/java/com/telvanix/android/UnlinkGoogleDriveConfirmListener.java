/*
 * Unlinks Google Drive once the user confirms. It clears the drive state, relabels the row to its
 * link wording, and sets the flag to false.
 */
package com.telvanix.android;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.telvanix.android.utils.DriveServiceHelper;

class UnlinkGoogleDriveConfirmListener implements DialogInterface.OnClickListener {
	final UnlinkGoogleDriveClickListener parent;
	final View view;

	UnlinkGoogleDriveConfirmListener(final UnlinkGoogleDriveClickListener parent, final View view) {
		this.parent = parent;
		this.view = view;
	}

	@Override
	public void onClick(final DialogInterface dialog, int which) {
		// The row title is found inside the tapped row passed in by the click listener, so the
		// fragment's whole view is not needed.
		DriveServiceHelper.clear();

		((TextView) view.findViewById(R.id.setting_unlink_google_drive_title)).setText(parent.fragment.getResources().getString(R.string.text_link_google_drive));
		// Setting the flag to false means the next tap on the row links again instead of asking to
		// unlink.
		parent.fragment.linkedFlags[1] = false;
	}
}
