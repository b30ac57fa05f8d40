/*
 * Turns each confirmed single tap on a zoomable image into a flip of the pager activity's control
 * visibility.
 */
package com.telvanix.android.adapters;

/**
 * Single-tap handler. Controls are shown only when areControlsVisible returns false.
 */
class ImageTapListener implements it.sephiroth.android.library.imagezoom.ImageViewTouch.OnImageViewTouchSingleTapListener {
    final ImagePagerAdapter owner;

    ImageTapListener(ImagePagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onSingleTapConfirmed() {
        // Each tap inverts the current state, so shown controls hide and hidden controls show.
        owner.activity.setControlsVisible(!owner.activity.areControlsVisible());
    }
}
