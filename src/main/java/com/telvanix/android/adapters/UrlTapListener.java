package com.telvanix.android.adapters;

/**
 * Single-tap handler. Controls are shown only when areControlsVisible returns false.
 */
class UrlTapListener implements it.sephiroth.android.library.imagezoom.ImageViewTouch.OnImageViewTouchSingleTapListener {
    final UrlPagerAdapter owner;

    UrlTapListener(UrlPagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onSingleTapConfirmed() {
        owner.activity.setControlsVisible(!owner.activity.areControlsVisible());
    }
}
