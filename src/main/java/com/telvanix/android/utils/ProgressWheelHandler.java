package com.telvanix.android.utils;

import android.os.Handler;
import android.os.Message;

class ProgressWheelHandler extends Handler {
	final ProgressWheel wheel;
	
	ProgressWheelHandler(ProgressWheel wheel) {
		this.wheel = wheel;
	}

	// Redraws the wheel and, while spinning, advances the angle and schedules the next step
	@Override
	public void handleMessage(Message msg) {
		wheel.invalidate();
		if (wheel.isSpinning) {
			wheel.progress += wheel.spinSpeed;
			// Wraps to 0 once past 360; e.g. speed 7 from 357 gives 364, reset to 0.
			if (wheel.progress > 360) {
				wheel.progress = 0;
			}
			wheel.spinHandler.sendEmptyMessageDelayed(0, wheel.delayMillis);
		}
	}
}
