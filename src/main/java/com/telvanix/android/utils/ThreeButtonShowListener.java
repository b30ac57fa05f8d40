package com.telvanix.android.utils;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Three-button version: on show, gives positive, neutral and negative buttons equal width and
 * replaces their click handling with the stored listeners.
 */
final class ThreeButtonShowListener implements DialogInterface.OnShowListener {
	final DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;

	/**
	 * Argument order is positive, neutral, negative, which differs from the field declaration
	 * order.
	 */
	ThreeButtonShowListener(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener neutralListener, DialogInterface.OnClickListener negativeListener) {
		this.positiveListener = positiveListener;
		this.neutralListener = neutralListener;
		this.negativeListener = negativeListener;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		final Button bPositive = DialogHelper.currentDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		final Button bNeutral = DialogHelper.currentDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		final Button bNegative = DialogHelper.currentDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		
		// One params variable is reused; each button's params are set back before the next
		// button's are fetched.
		LinearLayout.LayoutParams parametru = (LinearLayout.LayoutParams) bPositive.getLayoutParams();
		parametru.weight = 1.0f;
		parametru.width = LinearLayout.LayoutParams.MATCH_PARENT;
		bPositive.setLayoutParams(parametru);
		
		parametru = (LinearLayout.LayoutParams) bNeutral.getLayoutParams();
		parametru.weight = 1.0f;
		parametru.width = LinearLayout.LayoutParams.MATCH_PARENT;
		bNeutral.setLayoutParams(parametru);
		
		parametru = (LinearLayout.LayoutParams) bNegative.getLayoutParams();
		parametru.weight = 1.0f;
		parametru.width = LinearLayout.LayoutParams.MATCH_PARENT;
		bNegative.setLayoutParams(parametru);

		bPositive.setOnClickListener(new FirstButtonClickListener2(this));
		bNeutral.setOnClickListener(new SecondButtonClickListener2(this));
		bNegative.setOnClickListener(new ThirdButtonClickListener(this));
	}
}
