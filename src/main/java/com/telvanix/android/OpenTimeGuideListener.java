package com.telvanix.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Listener for opening the time guide link when
 * an incorrect time is detected on the Receive tab. Opens
 * a web browser to the hard-coded website.
 *
 */
class OpenTimeGuideListener implements DialogInterface.OnClickListener {
	
	final ReceiveHomeFragment fragment;
	
	OpenTimeGuideListener(ReceiveHomeFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Closes the dialog before leaving for the browser. startActivity throws if no app can view
	 * the link.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.timeguide.example/time-android"));
		fragment.startActivity(browser);
	}
}
