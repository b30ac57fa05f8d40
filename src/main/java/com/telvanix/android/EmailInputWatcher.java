/*
 * Keeps the add-recipient button enabled only while the email field holds at least one character;
 * the before and after hooks do nothing.
 */
package com.telvanix.android;

import android.text.Editable;
import android.text.TextWatcher;

class EmailInputWatcher implements TextWatcher {
	final TrackInfoFragment fragment;

	EmailInputWatcher(TrackInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Whitespace alone still enables the button, because the click handler only trims later
		// and then reports the field as empty.
		fragment.submitRecipientButton.setEnabled(fragment.emailAddressInput.getText().toString().length() > 0);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
}
