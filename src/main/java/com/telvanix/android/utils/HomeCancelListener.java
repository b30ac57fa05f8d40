package com.telvanix.android.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.telvanix.android.HomePage;

final class HomeCancelListener implements DialogInterface.OnCancelListener {
	final Context context;

	/**
	 * Keeps the context that showed the dialog, because the cancel action depends on which
	 * activity it is.
	 */
	HomeCancelListener(Context context) {
		this.context = context;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// if the dialog was not shown from the home page,
		// go back to the home page asking it to exit
		if (!(context instanceof HomePage)) {
			Intent intent = new Intent(context, HomePage.class);
			// CLEAR_TOP removes activities above an existing HomePage in the task before it
			// receives the "EXITING" extra.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXITING", true);
			context.startActivity(intent);
		} else {
			((HomePage) context).finish();
		}
	}
}
