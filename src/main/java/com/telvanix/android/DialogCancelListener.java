/*
 * Dialog button handler used by registration prompts; it cancels its own dialog whatever button
 * index it receives.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	final RegisterTask owner;

	DialogCancelListener(RegisterTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
