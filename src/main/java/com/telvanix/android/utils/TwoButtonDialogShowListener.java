/*
 * When an alert dialog is shown, gives its positive and negative buttons equal width and routes
 * their taps to the two stored listeners.
 */
package com.telvanix.android.utils;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;

final class TwoButtonDialogShowListener implements DialogInterface.OnShowListener {
	final DialogInterface.OnClickListener positiveListener, negativeListener;

	TwoButtonDialogShowListener(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// Reads the buttons from DialogHelper.currentDialog, which must be the dialog being shown.
		final Button bPositive = DialogHelper.currentDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		final Button bNegative = DialogHelper.currentDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		// The cast needs a LinearLayout parent, and weight 1 on both buttons splits the row in
		// half.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bPositive.getLayoutParams();
		params.weight = 1.0f;
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		LinearLayout.LayoutParams negativeParams = (LinearLayout.LayoutParams) bNegative.getLayoutParams();
		negativeParams.weight = 1.0f;
		negativeParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		bPositive.setLayoutParams(params);
		bNegative.setLayoutParams(negativeParams);

		// Both listeners receive which = 0, so the one that runs shows which button was tapped.
		// The dialog no longer closes on its own.
		bPositive.setOnClickListener(new FirstDialogClickListener(this));
		bNegative.setOnClickListener(new SecondDialogClickListener(this));
	}
}
