/*
 * Asks the user to confirm signing out when the sign-out row is tapped. It offers a No button that
 * cancels and a Yes button that SignOutConfirmListener handles.
 */
package com.telvanix.android;

import android.view.View;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

class SignOutClickListener implements View.OnClickListener {
	final SettingsFragment fragment;
	
	SignOutClickListener(final SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		// If no user is logged in, the tap does nothing and no dialog is shown.
		if (TelvanixApi.isLoggedIn()) {
			DialogHelper.showConfirmDialog(fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.text_sign_out), TelvanixUtils.getResources().getString(R.string.message_sign_out_confirm),
					TelvanixUtils.getResources().getString(R.string.text_no), new SignOutCancelListener(this), TelvanixUtils.getResources().getString(R.string.text_yes), new SignOutConfirmListener(this));
		}
	}
}
