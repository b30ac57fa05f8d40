/*
 * Handles a tap on the Google Drive row. When the drive is linked, it asks for confirmation before
 * unlinking. Otherwise it starts the Google account picker in UserActivity.
 */
package com.telvanix.android;

import android.view.View;

import com.telvanix.android.utils.DialogHelper;

class UnlinkGoogleDriveClickListener implements View.OnClickListener {
	final SettingsFragment fragment;

	UnlinkGoogleDriveClickListener(final SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		if(fragment.linkedFlags[1])
			DialogHelper.showConfirmDialog(fragment.getActivity(), null, fragment.getResources().getString(R.string.message_unlink_google_drive_confirm),
				fragment.getResources().getString(R.string.text_no), new UnlinkGoogleDriveCancelListener(this), fragment.getResources().getString(R.string.text_yes), new UnlinkGoogleDriveConfirmListener(this, v));
		else {
			((UserActivity) fragment.getActivity()).pickGoogleAccount();
			// The flag is set as soon as the picker is started, before any account is chosen;
			// refreshGoogleDriveTitle recomputes it from DriveServiceHelper.isReady().
			fragment.linkedFlags[1] = true;
		}
	}
}
