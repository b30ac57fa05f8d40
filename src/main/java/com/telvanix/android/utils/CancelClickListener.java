package com.telvanix.android.utils;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialogInter, int which) {
		// Cancels instead of dismissing, so the dialog's OnCancelListener also runs.
		dialogInter.cancel();
	}
}
