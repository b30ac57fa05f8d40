package com.telvanix.android.adapters;

/**
 * Single-tap handler. Controls are shown only when areControlsVisible returns false.
 */
class PdfTapListener implements it.sephiroth.android.library.imagezoom.ImageViewTouch.OnImageViewTouchSingleTapListener {
    final PdfPagerAdapter owner;

    PdfTapListener(PdfPagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onSingleTapConfirmed() {
        owner.activity.setControlsVisible(!owner.activity.areControlsVisible());
    }
}
