/*
 * Holds the activity and the URL that one dialog button needs to open a link.
 */
package com.telvanix.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Launch button of a broadcast URL push: closes the dialog and opens the pushed link in a browser.
 */
class LaunchBroadcastListener implements DialogInterface.OnClickListener {
	final UserActivity activity;
	final String url;

	LaunchBroadcastListener(UserActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// ACTION_VIEW with the parsed URL lets the system choose the app; if none can handle it,
		// startActivity throws ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
