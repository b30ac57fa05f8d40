/*
 * Shows the soft keyboard when the view gains focus and hides it when focus leaves, using the
 * input manager EnterEmailsFragment sets up.
 */
package com.telvanix.android;

import android.view.View;

class FocusKeyboardListener implements View.OnFocusChangeListener {
	final EnterEmailsFragment fragment;
	
	FocusKeyboardListener(EnterEmailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus)
			fragment.inputManager.showSoftInput(v, 0);
		else
			fragment.inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

}
