/*
 * Receives the share popup's choice while holding the ShareMenuClickListener that opened it; the
 * handler body is empty, so a choice triggers nothing here.
 */
package com.telvanix.android;

import com.telvanix.android.popup.ActionPopup;
import com.telvanix.android.popup.OnActionListener;

class ShareMenuItemListener implements OnActionListener {

	ShareMenuItemListener(final ShareMenuClickListener listener) {
		this.listener = listener;
	}

	public void onActionSelected(ActionPopup popup, int position, int actionId) {
	}

	final ShareMenuClickListener listener;
}
