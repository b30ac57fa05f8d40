package com.telvanix.android.utils;

import android.view.View;

class SecondButtonClickListener2 implements View.OnClickListener {
	final ThreeButtonShowListener owner;
	
	SecondButtonClickListener2(ThreeButtonShowListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Neutral button: calls with DialogHelper.currentDialog and which always 0.
		owner.neutralListener.onClick(DialogHelper.currentDialog, 0);
	}
}
