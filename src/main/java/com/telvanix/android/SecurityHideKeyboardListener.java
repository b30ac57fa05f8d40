/*
 * Reads the fragment's imm, timerInput and dummyView fields on every touch, so the fragment must
 * set all three before any touch arrives. The keyboard is hidden from the window of the view that
 * was touched.
 */
package com.telvanix.android;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dismisses the soft keyboard on touch and parks focus on dummyView so the timer input loses it.
 */
class SecurityHideKeyboardListener implements View.OnTouchListener {
    final ShareSecurityFragment fragment;

    SecurityHideKeyboardListener(ShareSecurityFragment shareSecurityFragment) {
        this.fragment = shareSecurityFragment;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Flag 0 asks for no special hide behaviour.
        this.fragment.imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        this.fragment.timerInput.clearFocus();
        this.fragment.dummyView.requestFocus();
        // Returning false leaves the touch unconsumed, so the touched view still handles it.
        return false;
    }
}
