/*
 * Handles the "Yes" button of the sign-out confirmation by stopping the running settings load and
 * going to the home screen.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class SignOutConfirmListener implements DialogInterface.OnClickListener {
	final SignOutClickListener parent;
	
	SignOutConfirmListener(final SignOutClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, int which) {
		// The load is cancelled first, so its late reply cannot show a dialog or redraw views
		// after the user has left.
		if (parent.fragment.settingsTask != null)
			parent.fragment.settingsTask.cancel(true);
		((UserActivity)parent.fragment.getActivity()).goToHome();
	}
}
