package com.telvanix.android.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;

// button layout listener for confirm dialogs
final class ButtonLayoutListener implements DialogInterface.OnShowListener {
	/**
	 * The buttons can only be reached once the dialog is shown, so their layout is changed here.
	 */
	@Override
	public void onShow(DialogInterface dialog) {
		// getting individual buttons
		Button btnPositive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
		// Reads the dialog being shown, which a later dialog may already have replaced in
		// DialogHelper.currentDialog.
		Button btnNegative = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
		// getting individual layout params
		LinearLayout.LayoutParams layoutParamsPos = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
		// positive button gets an equal weighted share of the row
		layoutParamsPos.weight = 1;
		layoutParamsPos.width = LinearLayout.LayoutParams.MATCH_PARENT;
		// for negative button same layout
		LinearLayout.LayoutParams layoutParamsNeg = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();
		layoutParamsNeg.weight = 1;
		layoutParamsNeg.width = LinearLayout.LayoutParams.MATCH_PARENT;
		// Setting the params again applies the new weight and width.
		btnPositive.setLayoutParams(layoutParamsPos);
		btnNegative.setLayoutParams(layoutParamsNeg);
	}
}
