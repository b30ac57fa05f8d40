/*
 * Relabels the share screen's submit button when the limit-recipient switch flips: checked asks
 * the user to enter emails, unchecked shows the plain next label.
 */
package com.telvanix.android;

import android.widget.CompoundButton;

class LimitRecipientCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
	final ShareSecurityFragment fragment; LimitRecipientCheckListener(ShareSecurityFragment fragment) { this.fragment = fragment; }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked)
			fragment.submitButton.setText(fragment.getString(R.string.text_share_security_button_enteremail));
		else
			fragment.submitButton.setText(fragment.getString(R.string.text_next_uppercase));
	}
}
