/*
 * Shows a titled dialog that summarises the security settings of the fragment's share.
 */
package com.telvanix.android;

import android.view.View;

import com.telvanix.android.utils.DialogHelper;

class SecuritySettingsClickListener implements View.OnClickListener {
	final TrackInfoFragment fragment;

	SecuritySettingsClickListener(TrackInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		String message;

		// The match ignores case, so Low, low and LOW all get the short message naming only the
		// level. Any other level, including an empty one, gets the full text with the forwarding,
		// watermark and password values.
		if (fragment.securityLevel.equalsIgnoreCase("Low")) {
			message = fragment.getString(R.string.text_security_settings_dialog_low_security,
					fragment.securityLevel);
		} else {
			message = fragment.getString(R.string.text_security_settings_dialog,
					fragment.securityLevel,
					fragment.forwardingAllowed,
					fragment.watermarkEnabled,
					fragment.passwordEnabled);
		}

		DialogHelper.showTitledMessage(fragment.getActivity(), fragment.getString(R.string.text_security_settings), message, null);
	}
}
