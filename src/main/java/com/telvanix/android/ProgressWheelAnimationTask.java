/*
 * Advances fragment.progressWheel once per timer run and stops fragment.timer after limit runs;
 * with limit 3, the wheel moves three times and then the timer is cancelled.
 */
package com.telvanix.android;

import java.util.TimerTask;

/**
 * Cancels fragment.timer on the limit-th run; a limit below 1 never matches.
 */
class ProgressWheelAnimationTask extends TimerTask {
	int count;
	final TrackInfoFragment fragment;
	final int limit;

	ProgressWheelAnimationTask(TrackInfoFragment fragment, int limit) {
		this.fragment = fragment;
		this.limit = limit;
	}

	@Override
	public void run() {
		// The wheel is advanced before the count check, so the limit-th run still advances it.
		fragment.progressWheel.incrementProgress();
		// Stop the timer once it has ticked the requested number of times
		if (++count == limit)
			fragment.timer.cancel();
	}

}
