/*
 * Sets one height on the overlay's layout params.
 */
package com.telvanix.android.customcomponents;

import android.view.ViewGroup;

/**
 * Applies one height step on the UI thread.
 */
class SetHeightTask implements Runnable {
	final WatermarkingOverlay overlay;
	private final int height;

	SetHeightTask(WatermarkingOverlay overlay, int height) {
		this.overlay = overlay;
		this.height = height;
	}

	@Override
	public void run() {
		ViewGroup.LayoutParams params = overlay.getLayoutParams();
		params.height = height;
		// Handing the params back through setLayoutParams is what makes the view lay out again;
		// changing the field alone would not.
		overlay.setLayoutParams(params);
	}
}
