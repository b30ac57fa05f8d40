package com.telvanix.android;

import android.view.View;

/**
 * Focus listener for the passcode digit boxes. Clears the focused
 * digit and makes it the current one.
 *
 */
class PasscodeFocusListener implements View.OnFocusChangeListener {
	
	final PasscodeLockActivity activity;
	final int index;
	
	PasscodeFocusListener(PasscodeLockActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}
	
	/**
	 * Only gaining focus acts: the box is emptied for re-entry and its index becomes currentDigit.
	 * Losing focus changes nothing.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			activity.digit[index].setText("");
			activity.currentDigit = index;
		}
	}

}
