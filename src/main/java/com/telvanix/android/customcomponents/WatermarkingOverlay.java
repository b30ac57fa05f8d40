/*
 * A draggable text overlay that shows the signed-in user's e-mail over an image area. On its first
 * call, setBoundary records the laid-out height as the expanded height. It then clamps the overlay
 * inside the container's hit rectangle and collapses it to a quarter of that height. A touch
 * expands the overlay, a drag moves it vertically within the boundary, and a release collapses it
 * and keeps the new offset. Height animations run as timer tasks. setNewHeight posts sizes to the
 * UI thread through the activity given to setActivity, and release clears that activity.
 */
package com.telvanix.android.customcomponents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telvanix.android.utils.TelvanixApi;

import java.util.Timer;

public class WatermarkingOverlay extends TextView {

	/**
	 * Raw screen Y of the last ACTION_DOWN. Drag offsets are measured from it.
	 */
	private float touchStartY;
	/**
	 * Translation kept between drags. Each move adds the finger offset to it. It is updated on
	 * ACTION_UP and at the end of setBoundary.
	 */
	private float savedTranslationY;
	private Rect boundary;
	private int collapsedHeight;
	private int expandedHeight;
	Timer timer;
	/**
	 * Set once expandedHeight has been captured. Until then, touches move the overlay but do not
	 * animate its height.
	 */
	private boolean initialized;
	private Activity activity;
	
	public WatermarkingOverlay(Context context) {
		super(context);
	}
	
	public WatermarkingOverlay(Context context, AttributeSet attr) {
		super(context, attr);
		initialized = false;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void setBoundary(View imageContainer) {
		// The height at the first call becomes the expanded height, so the view must already be
		// laid out and not yet collapsed.
		if (!initialized) {
			expandedHeight = this.getHeight();
			initialized = true;
		}
		boundary = new Rect();
		imageContainer.getHitRect(boundary);
		// The test uses the saved translation, not the current one, to see whether the overlay
		// sticks out past the container. If it does, the overlay snaps flush to that edge.
		if ((this.getBottom() + savedTranslationY) >= boundary.bottom) {
			this.setTranslationY(boundary.bottom - this.getBottom());
		}
		if ((this.getTop() + savedTranslationY) <= boundary.top) {
			this.setTranslationY(boundary.top - this.getTop());
		}
		// For example, a boundary 800 pixels tall gives 800/4 - 10 = 190.
		this.collapsedHeight = boundary.height()/4 - 10;
		animateHeight(collapsedHeight);
		// Saved after clamping so the next drag starts from the snapped position.
		savedTranslationY = this.getTranslationY();
	}
	
	/**
	 * Writes the signed-in user's e-mail on the overlay, so the pages show who is viewing them.
	 */
	public void update() {
		setText(TelvanixApi.getEmail());
	}
	
	public void reset() {
		this.setTranslationY(0);
		savedTranslationY = 0;
	}
	
	/**
	 * A target above the current height starts an ExpandTask. Any running timer is cancelled
	 * first, so only the newest animation keeps ticking, with a period of 1 ms.
	 */
	public void animateHeight(int newHeight) {
		if (newHeight > this.getHeight()) {
			if (timer != null) {
				timer.purge();
				timer.cancel();
			}
			timer = new Timer();
			timer.scheduleAtFixedRate(new ExpandTask(this, newHeight), 0, 1);
		} else if (newHeight >= expandedHeight) {
			if (timer != null) {
				timer.purge();
				timer.cancel();
			}
			timer = new Timer();
			timer.scheduleAtFixedRate(new CollapseTask(this, newHeight), 0, 1);
		}
	}
	
	/**
	 * Posts the height through the activity because view changes must happen on the UI thread.
	 * When no activity is set, for example after release, the call does nothing.
	 */
	protected void setNewHeight(int height) {
		if (activity != null) {
			activity.runOnUiThread(new SetHeightTask(this, height));
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            	touchStartY = ev.getRawY();
            	if (initialized) {
                	animateHeight(expandedHeight);
            	}
            	this.setBackgroundColor(Color.parseColor("#27cddcfc"));
            	break;
            case MotionEvent.ACTION_UP:
            	// Stores where the drag ended so the next ACTION_DOWN continues from that
            	// position.
            	savedTranslationY = this.getTranslationY();
            	if (initialized) {
                	animateHeight(collapsedHeight);
            	}
            	this.setBackgroundColor(Color.parseColor("#cdcddcfc"));
            	break;
            case MotionEvent.ACTION_MOVE:
            	float touchDiffY = ev.getRawY() - touchStartY;
            	
            	// Clamps the overlay to the boundary edge when the drag would cross it. Before
            	// setBoundary runs, boundary is null and drags are not clamped.
            	if (boundary != null && (this.getBottom() + savedTranslationY + touchDiffY) >= boundary.bottom) {
            		this.setTranslationY(boundary.bottom - this.getBottom());
            	} else if (boundary != null && (this.getTop() + savedTranslationY + touchDiffY) <= boundary.top) {
            		this.setTranslationY(boundary.top - this.getTop());
            	} else {
            		this.setTranslationY(touchDiffY + savedTranslationY);
            	}
            	break;
        }
        // Always consumes the event, so the move and up events of the same gesture keep arriving
        // here.
        return true;
    }
	
	/**
	 * Clears the activity so later height posts are dropped, and stops the timer. Call this when
	 * the host screen goes away.
	 */
	public void release() {
		activity = null;
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}
	
}
