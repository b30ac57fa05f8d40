package com.telvanix.android;

import android.content.DialogInterface;

/**
 * Starts a fresh activation resend using the owner's activity and e-mail (its field firstName),
 * read when clicked.
 */
class ResendConfirmClickListener implements DialogInterface.OnClickListener {
	final RegisterTask owner;

	ResendConfirmClickListener(RegisterTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		new ResendActivationTask2(owner.activity, owner.firstName).execute();
		dialog.cancel();
	}
}
