/*
 * InputFilter for ChangePasswordFragment that checks each inserted range one character at a time
 * and shows a centered toast naming the first rejected character.
 */
package com.telvanix.android;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import com.telvanix.android.utils.TelvanixUtils;

class ChangePasswordCharFilter implements InputFilter {
	final ChangePasswordFragment fragment;

	ChangePasswordCharFilter(ChangePasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		for (int i = start; i < end; i++) {
			// Only printable ASCII from space to tilde is allowed. One bad character, such as a
			// pasted tab, rejects the whole insertion.
			if (' ' > source.charAt(i) || source.charAt(i) > '~') {
				TelvanixUtils.showToast(fragment.getActivity(), String.format(TelvanixUtils.getResources().getString(R.string.message_error_invalid_character), source.charAt(i)), Toast.LENGTH_SHORT, Gravity.CENTER);
				// Returning an empty string drops the whole inserted range, so the field's
				// existing text stays unchanged.
				return "";
			}
		}
		// Null tells the framework to accept the inserted text exactly as typed.
		return null;
	}
}
