/*
 * Shows a loading dialog and starts EnableShareTask for the fragment's share. The dialog is stored
 * on the fragment because the task cancels it when the server replies.
 */
package com.telvanix.android;

import android.view.View;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixUtils;

class EnableShareClickListener implements View.OnClickListener {
	final TrackInfoFragment fragment;

	EnableShareClickListener(TrackInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.progressDialog = DialogHelper.createLoadingDialog(fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_enabling));
		fragment.progressDialog.show();
		new EnableShareTask(fragment).execute(new String[]{fragment.shareGuid});
	}
}
