/*
 * Lets each list decide, per adapter position, whether its row may be swiped open.
 */
package com.telvanix.android.customcomponents;

/**
 * Asked by SwipeDeleteTouchListener before a row may be swiped open.
 */
public interface SwipeCallback {
	boolean canSwipe(int position);
}
