package com.telvanix.android;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.DropboxSessionHelper;
import com.telvanix.android.utils.TelvanixApi;

class UnlinkDropboxConfirmListener implements DialogInterface.OnClickListener {
	final UnlinkDropboxClickListener parent;
	/**
	 * The clicked row; its title child is updated in place.
	 */
	final View view;

	UnlinkDropboxConfirmListener(final UnlinkDropboxClickListener parent, final View view) {
		this.parent = parent;
		this.view = view;
	}

	@Override
	public void onClick(final DialogInterface dialog, int which) {
		// A stored token with no session yet (as after a restart) is cleared on its own, so the
		// link is gone either way.
		if (DropboxSessionHelper.isLinked())
			DropboxSessionHelper.unlink();
		else
			AppPrefs.clearDropboxToken(TelvanixApi.getEmail());

		((TextView) view.findViewById(R.id.setting_unlink_dropbox_title)).setText(parent.fragment.getResources().getString(R.string.text_link_dropbox));
		parent.fragment.linkedFlags[0] = false;
	}
}
