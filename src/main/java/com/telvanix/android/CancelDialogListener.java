/*
 * Dialog button handler that closes its dialog by dismissing it, with no other change on click.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final ForwardClickListener host;

	CancelDialogListener(ForwardClickListener host) {
		this.host = host;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
