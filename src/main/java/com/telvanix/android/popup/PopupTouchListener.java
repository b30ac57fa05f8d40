/*
 * Touch interceptor for BasePopup's window. It dismisses the window on a touch outside it and
 * returns false for every other touch, so those touches reach the window normally.
 */
package com.telvanix.android.popup;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {
	
	final BasePopup popup;
	PopupTouchListener(BasePopup popup) {
		this.popup = popup;
		
	}
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		boolean handled = false;
        if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
        	popup.window.dismiss();
            handled = true;
        }
        return handled;
	}
}
