/*
 * Validates the address typed on the track info screen. If it passes, the address is remembered
 * locally and AddRecipientTask starts behind a loading dialog. The checks run in order: empty,
 * malformed, then already a recipient of this share.
 */
package com.telvanix.android;

import android.view.View;

import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

class AddRecipientClickListener implements View.OnClickListener {
	final TrackInfoFragment fragment;

	AddRecipientClickListener(TrackInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		String email = fragment.emailAddressInput.getText().toString().trim().toLowerCase();

		if (email.length() == 0) {
			DialogHelper.showMessage(fragment.getActivity(), String.format(TelvanixUtils.getResources().getString(R.string.message_add_recipient_empty)));
		} else if (!TelvanixUtils.isValidEmail(email)) {
			DialogHelper.showMessage(fragment.getActivity(), String.format(TelvanixUtils.getResources().getString(R.string.message_error_share_invalid_email), email));
		} else if (fragment.recipientEmailList.contains(email)) {
			DialogHelper.showMessage(fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_add_recipient_duplicate));
		} else {
			// The address goes into the signed-in user's stored recipient list before the server
			// call, so it stays there even if the add fails.
			if (!AppPrefs.getRecipients(TelvanixApi.getEmail()).contains(email)) {
				AppPrefs.addRecipient(TelvanixApi.getEmail(), email);
			}
			// Stored on the fragment because AddRecipientTask cancels this dialog when the server
			// answers.
			fragment.progressDialog = DialogHelper.createLoadingDialog(fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_adding_recipient));
			fragment.progressDialog.show();
			new AddRecipientTask(fragment).execute(new String[]{email});
		}
	}
}
