package com.telvanix.android;

import android.content.DialogInterface;

/**
 * Starts a fresh activation resend using the owner's activity and e-mail, read when clicked.
 */
class ResendConfirmClickListener implements DialogInterface.OnClickListener {
	final RegisterTask owner;

	ResendConfirmClickListener(RegisterTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		new RegisterResendActivationTask(owner.activity, owner.email).execute();
		dialog.cancel();
	}
}
