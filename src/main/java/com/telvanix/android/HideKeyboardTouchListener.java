package com.telvanix.android;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the Private Note screen that will hide the keyboard
 * when the user touches elsewhere.
 *
 */
class HideKeyboardTouchListener implements View.OnTouchListener {
	
	final PrivateNoteFragment fragment;
	
	HideKeyboardTouchListener(PrivateNoteFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Returning false lets the touched view still receive the event after the keyboard is hidden.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		fragment.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		return false;
	}
	
}
