/*
 * Resets the activity's session, restarts HomePage carrying the stored guid, and then dismisses
 * the dialog.
 */
package com.telvanix.android;

import android.content.DialogInterface;
import android.content.Intent;

class HomePageNavigationListener implements DialogInterface.OnClickListener {
	final UserActivity activity;
	final String guid;

	HomePageNavigationListener(UserActivity activity, String guid) {
		this.activity = activity;
		this.guid = guid;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.resetSession();
		Intent intent = new Intent(activity, HomePage.class);
		// CLEAR_TOP closes the activities above an existing HomePage instead of stacking a new
		// one. The guid travels under the key CUSTOMURL GUID.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("CUSTOMURL GUID", guid);
		activity.startActivity(intent);
		dialog.dismiss();
	}
}
