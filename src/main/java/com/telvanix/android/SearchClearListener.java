package com.telvanix.android;

import android.view.View;

/**
 * Listener for clicking the search clear button on the
 * shares list. Clears the search box.
 *
 */
class SearchClearListener implements View.OnClickListener {
	
	final ReceiveHomeFragment fragment;
	
	SearchClearListener(ReceiveHomeFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Setting empty text fires onTextChanged, which ends filtering and restores the normal list.
	 */
	@Override
	public void onClick(View v) {
		fragment.searchBox.setText("");
	}
}
