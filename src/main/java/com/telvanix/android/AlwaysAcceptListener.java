package com.telvanix.android;

import com.telvanix.android.customcomponents.SwipeCallback;

/**
 * Listener for the list view to always accept swipes.
 *
 */
class AlwaysAcceptListener implements SwipeCallback {
	
	final ReceiveHomeFragment fragment;
	
	AlwaysAcceptListener(ReceiveHomeFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Every position may be swiped, so no row is ever refused.
	 */
	@Override
	public boolean canSwipe(int position) {
		return true;
	}
}
