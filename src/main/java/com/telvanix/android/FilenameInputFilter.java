/*
 * Rejects typed or pasted filename text that contains a disallowed character or a space, and shows
 * a centred toast naming the problem.
 */
package com.telvanix.android;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import com.telvanix.android.utils.TelvanixUtils;

class FilenameInputFilter implements InputFilter {
	final UserActivity activity;

	FilenameInputFilter(UserActivity activity) {
		this.activity = activity;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Returning an empty string drops the whole inserted range, not just the bad character, so
		// pasting "my file" loses all seven characters. Returning null keeps the input unchanged.
		for (int i = start; i < end; i++) {
			if (!TelvanixUtils.isAllowedChar(source.charAt(i))) {
				Toast t = Toast.makeText(activity, String.format(TelvanixUtils.getResources().getString(R.string.message_error_invalid_character), source.charAt(i)), Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				return "";
			} else if (source.charAt(i) == ' ') {
				Toast t = Toast.makeText(activity, activity.getString(R.string.message_filename_error_space), Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				return "";
			}
		}
		return null;
	}
}
