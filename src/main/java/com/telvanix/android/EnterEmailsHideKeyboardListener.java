/*
 * Touch listener that hides the soft keyboard through the fragment's inputManager, using the
 * touched view's window token, on every touch event including moves. Because the listener runs
 * before the view handles the event and returns false, the keyboard closes first and the view
 * still gets the touch.
 */
package com.telvanix.android;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class EnterEmailsHideKeyboardListener implements View.OnTouchListener {
	final EnterEmailsFragment fragment;
	
	EnterEmailsHideKeyboardListener(EnterEmailsFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * performClick is never called, so the lint warning is suppressed.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        //Hide soft keyboard on touch anywhere else on the screen
		fragment.inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Returning false leaves the event unconsumed, so the touched view still handles clicks
        // and scrolling.
        return false;
	}
}
