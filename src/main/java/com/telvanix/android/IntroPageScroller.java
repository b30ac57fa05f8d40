/*
 * Scroller for the intro pager that ignores any requested duration and derives one from the scroll
 * distance and the pager's usable width.
 */
package com.telvanix.android;

import android.content.Context;
import android.widget.Scroller;

class IntroPageScroller extends Scroller {
    final IntroActivity activity;
    private int scrollDuration;

    public IntroPageScroller(IntroActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    /**
     * Example: width 1000 and dx 1000 give ratio 1 and interpolate about 0.233; then (500 + 116.7)
     * / 3500 ≈ 0.176, which rounds to 176 and times 4 is 704, capped to 600. With dx 0 the result
     * is 110 × 4 = 440.
     */
    private void computeDuration(int dx) {
        int distance = Math.abs(dx);
        int width = getUsableWidth();
        int halfWidth = width / 2;
        float distanceRatio = Math.min(1f, 1.0f * distance / width);
        float distanceInfluenceForSnapDuration = interpolate(distanceRatio);
        float distancePercentage = (halfWidth + distanceInfluenceForSnapDuration * halfWidth) / (3500);
        scrollDuration = Math.min(Math.round(1000 * Math.abs(distancePercentage)) * 4, 600);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is replaced by the computed one.
        computeDuration(dx);
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        computeDuration(dx);
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    private int getUsableWidth() {
        return activity.pager.getMeasuredWidth() - activity.pager.getPaddingLeft() - activity.pager.getPaddingRight();
    }

    /**
     * Maps 0..1 to about -0.233..0.233 by shifting x down by a half and taking the sine of it
     * scaled by 0.15π.
     */
    private float interpolate(float x) {
        x -= 0.5f;
        x *= 0.3f * (float) Math.PI / 2.0f;
        return (float) Math.sin(x);
    }
}
