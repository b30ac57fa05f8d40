/*
 * Opens the app's download page with an ACTION_VIEW intent started from the context given at
 * construction, whatever dialog or button index the click reports.
 */
package com.telvanix.android.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The Update button of the upgrade-required dialog: opens the download page of the app.
 */
final class UpgradeClickListener implements DialogInterface.OnClickListener {
	final Context context;

	UpgradeClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-downloads.example/download.html"));
		context.startActivity(browserIntent);
	}
}
