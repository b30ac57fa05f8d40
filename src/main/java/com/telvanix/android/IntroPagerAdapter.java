package com.telvanix.android;

import android.support.v4.app.Fragment;

class IntroPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    final IntroActivity activity;
    final IntroPageFragment[] pages;

    IntroPagerAdapter(IntroActivity activity, android.support.v4.app.FragmentManager fm, IntroPageFragment[] pages) {
        super(fm);
        this.activity = activity;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // The count comes from activity.numScreen, not pages.length, so numScreen must not exceed
        // pages.length or getItem(position) leaves the array.
        return activity.numScreen;
    }

    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }
}
