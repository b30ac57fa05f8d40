package com.telvanix.android.adapters;

/**
 * Single-tap handler. Controls are shown only when showPasscodeLock returns false.
 */
class TapToggleListener implements it.sephiroth.android.library.imagezoom.c {
    final ImagePagerAdapter owner;

    TapToggleListener(ImagePagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
        owner.activity.setControlsVisible(!owner.activity.showPasscodeLock());
    }
}
