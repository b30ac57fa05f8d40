package com.telvanix.android;

import android.view.View;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.DropboxSessionHelper;
import com.telvanix.android.utils.TelvanixUtils;

class UnlinkDropboxClickListener implements View.OnClickListener {
	final SettingsFragment fragment;

	UnlinkDropboxClickListener(final SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		// When linked, asks before unlinking. Otherwise it starts linking; the flag holds only once
		// a session is linked, so a cancelled or failed link leaves it false.
		if(fragment.linkedFlags[0])
			DialogHelper.showConfirmDialog(fragment.getActivity(), null, TelvanixUtils.getResources().getString(R.string.message_unlink_dropbox_confirm),
					TelvanixUtils.getResources().getString(R.string.text_no), new UnlinkDropboxCancelListener(this), TelvanixUtils.getResources().getString(R.string.text_yes), new UnlinkDropboxConfirmListener(this, v));
		else {
			((UserActivity) fragment.getActivity()).linkDropbox();
			fragment.linkedFlags[0] = DropboxSessionHelper.isLinked();
		}
	}
}
