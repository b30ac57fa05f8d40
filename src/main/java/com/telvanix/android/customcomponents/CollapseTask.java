/*
 * A TimerTask that lowers the overlay by one pixel per run through
 * WatermarkingOverlay.setNewHeight and cancels itself once newHeight is reached.
 */
package com.telvanix.android.customcomponents;

import java.util.TimerTask;

/**
 * Shrinks the overlay by one pixel per tick until it reaches the new height, then stops. As in
 * ExpandTask, the height is counted here.
 */
class CollapseTask extends TimerTask {
	final WatermarkingOverlay overlay;
	private final int newHeight;
	private int height;

	CollapseTask(WatermarkingOverlay overlay, int newHeight) {
		this.overlay = overlay;
		this.newHeight = newHeight;
		// Read only once: going from 40 to 30 takes ten runs, and the eleventh cancels.
		this.height = overlay.getHeight();
	}

	@Override
	public void run() {
		if (height > newHeight) {
			height--;
			overlay.setNewHeight(height);
		} else {
			cancel();
		}
	}
}
