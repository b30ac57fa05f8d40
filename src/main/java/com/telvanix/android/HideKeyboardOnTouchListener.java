package com.telvanix.android;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that hides the soft keyboard.
 *
 */
class HideKeyboardOnTouchListener implements View.OnTouchListener {
	
	final AddPasswordFragment activity;
	
	HideKeyboardOnTouchListener(AddPasswordFragment activity) {
		this.activity = activity;
	}
	
	/**
	 * Returning false leaves the touch unconsumed, so the view still handles it after the keyboard
	 * hides.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent arg1) {
		activity.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		return false;
	}

}
