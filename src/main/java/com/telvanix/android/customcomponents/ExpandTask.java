/*
 * A TimerTask that raises the overlay by one pixel per run through
 * WatermarkingOverlay.setNewHeight and cancels itself once newHeight is reached.
 */
package com.telvanix.android.customcomponents;

import java.util.TimerTask;

/**
 * Grows the overlay by one pixel per tick until it reaches the new height, then stops. The height
 * is counted here, because the overlay's own height changes only when the UI thread gets to it.
 */
class ExpandTask extends TimerTask {
	final WatermarkingOverlay overlay;
	private final int newHeight;
	private int height;

	ExpandTask(WatermarkingOverlay overlay, int newHeight) {
		this.overlay = overlay;
		this.newHeight = newHeight;
		this.height = overlay.getHeight();
	}

	@Override
	public void run() {
		// From 30 to 40, ten runs raise the height and the eleventh finds it equal and cancels; a
		// target at or below the start cancels on the first run.
		if (height < newHeight) {
			height++;
			overlay.setNewHeight(height);
		} else {
			cancel();
		}
	}
}
