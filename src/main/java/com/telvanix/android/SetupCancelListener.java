package com.telvanix.android;

import android.content.DialogInterface;

/**
 * Listener for when the dialog confirming that the user has successfully changed
 * his name is cancelled.
 *
 */
class SetupCancelListener implements DialogInterface.OnCancelListener {
	
	final NewUserSetupTask setupTask;
	
	SetupCancelListener(NewUserSetupTask setupTask) {
		this.setupTask = setupTask;
	}

	/**
	 * Cancelling the success dialog in any way continues into the activity's openUserPage.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		setupTask.activity.openUserPage();
	}

}
