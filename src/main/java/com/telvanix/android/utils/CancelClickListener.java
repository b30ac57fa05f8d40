/*
 * Button handler that cancels its dialog, which also fires any OnCancelListener set on it.
 */
package com.telvanix.android.utils;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
