/*
 * Hides the soft keyboard of the add-password screen whenever a view it is attached to is touched.
 */
package com.telvanix.android;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that hides the soft keyboard.
 *
 */
class HideKeyboardOnTouchListener implements View.OnTouchListener {
	
	final AddPasswordFragment fragment;
	
	HideKeyboardOnTouchListener(AddPasswordFragment fragment) {
		this.fragment = fragment;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		fragment.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		// Returning false leaves the touch unconsumed, so the view still handles it normally.
		return false;
	}

}
