/*
 * Focus listener that hides the soft keyboard whenever the view it is attached to gains focus;
 * losing focus does nothing.
 */
package com.telvanix.android;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FocusKeyboardHider implements View.OnFocusChangeListener {

	final LoginActivity activity;
	final InputMethodManager inputMethodManager;

	FocusKeyboardHider(LoginActivity activity,
			InputMethodManager inputMethodManager) {
		this.activity = activity;
		this.inputMethodManager = inputMethodManager;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

}
