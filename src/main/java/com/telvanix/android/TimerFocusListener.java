/*
 * Hides the submit button while the timer field has focus and tidies the entry when focus leaves.
 */
package com.telvanix.android;

import android.view.View;

class TimerFocusListener implements View.OnFocusChangeListener {
	final ShareSecurityFragment fragment; TimerFocusListener(ShareSecurityFragment fragment) { this.fragment = fragment; }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			fragment.submitButton.setVisibility(View.VISIBLE);
			String s = fragment.timerInput.getText().toString();
			// Empty or zero entries become "01", a single digit gets a leading zero ("7" becomes
			// "07"), and longer entries stay as typed.
			if (s.length() == 0 || s.equals("00") || s.equals("0"))
				fragment.timerInput.setText("01");
			else
				if (s.length() == 1)
					fragment.timerInput.setText("0" + s);
		}
		else fragment.submitButton.setVisibility(View.GONE);
		fragment.timerInput.setCursorVisible(hasFocus);
	}
}
