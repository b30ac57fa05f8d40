package com.telvanix.android;

/**
 * Runnable for notifying the adapter on the Receive tab.
 *
 */
class NotifyAdapterRunnable implements Runnable {
	
	final ReceiveHomeFragment fragment;
	
	NotifyAdapterRunnable(ReceiveHomeFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Posted from onTextChanged so the adapter is notified on the UI thread.
	 */
	@Override
	public void run() {
		fragment.adapter.notifyDataSetChanged();
	}

}
