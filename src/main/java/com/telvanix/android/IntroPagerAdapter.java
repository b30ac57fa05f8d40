package com.telvanix.android;

import android.support.v4.app.Fragment;

class IntroPagerAdapter extends android.support.v4.app.ad {
    final IntroActivity activity;
    final IntroPageFragment[] pages;

    IntroPagerAdapter(IntroActivity activity, android.support.v4.app.u fm, IntroPageFragment[] pages) {
        super(fm);
        this.activity = activity;
        this.pages = pages;
    }

    @Override
    public int b() {
        // The count comes from activity.pageCount, not pages.length, so pageCount must not exceed
        // pages.length or a(position) leaves the array.
        return activity.pageCount;
    }

    @Override
    public Fragment a(int position) {
        return pages[position];
    }
}
