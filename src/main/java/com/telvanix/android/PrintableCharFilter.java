/*
 * Input filter for NewUserSetupActivity text fields that accepts only characters from 32 to 126
 * and toasts the first rejected one.
 */
package com.telvanix.android;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import com.telvanix.android.utils.TelvanixUtils;

class PrintableCharFilter implements InputFilter {
	final NewUserSetupActivity activity;

	PrintableCharFilter(NewUserSetupActivity activity) {
		this.activity = activity;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		for (int i = start; i < end; i++) {
			// The check covers each inserted character. For example, pasting "abé" rejects the
			// whole paste at é, and none of it is added.
			if (!(32 <= source.charAt(i) && source.charAt(i) <= 126)) {
				Toast toast = Toast.makeText(
						activity,
						String.format(
								TelvanixUtils
										.getResources()
										.getString(
												R.string.message_error_invalid_character),
								source.charAt(i)),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// Returning an empty string drops the entire inserted range, not just the bad
				// character.
				return "";
			}
		}

		// Returning null keeps the input exactly as typed.
		return null;
	}

}
