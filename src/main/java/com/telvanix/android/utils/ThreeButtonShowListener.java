/*
 * When an alert dialog is shown, stretches its three buttons to equal widths and routes their taps
 * to the three stored listeners through small click classes.
 */
package com.telvanix.android.utils;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;

final class ThreeButtonShowListener implements DialogInterface.OnShowListener {
	final DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;

	/**
	 * The arguments come in the order positive, neutral, negative, which differs from the order
	 * the fields are declared in.
	 */
	ThreeButtonShowListener(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener neutralListener, DialogInterface.OnClickListener negativeListener) {
		this.positiveListener = positiveListener;
		this.neutralListener = neutralListener;
		this.negativeListener = negativeListener;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// The buttons are read from DialogHelper.currentDialog and not from the dialog argument,
		// so currentDialog must be the dialog being shown.
		final Button bPositive = DialogHelper.currentDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		final Button bNeutral = DialogHelper.currentDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		final Button bNegative = DialogHelper.currentDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		
		// The cast requires the buttons' parent to be a LinearLayout. Giving each button weight 1
		// splits the row evenly.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bPositive.getLayoutParams();
		params.weight = 1.0f;
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		bPositive.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams) bNeutral.getLayoutParams();
		params.weight = 1.0f;
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		bNeutral.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams) bNegative.getLayoutParams();
		params.weight = 1.0f;
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		bNegative.setLayoutParams(params);

		// Replacing the buttons' own click handling keeps the dialog open after a tap unless a
		// listener dismisses it.
		bPositive.setOnClickListener(new ThreeButtonPositiveClickListener(this));
		bNeutral.setOnClickListener(new ThreeButtonNeutralClickListener(this));
		bNegative.setOnClickListener(new ThreeButtonNegativeClickListener(this));
	}
}
