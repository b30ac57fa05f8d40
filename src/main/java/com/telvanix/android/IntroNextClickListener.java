package com.telvanix.android;

import android.view.View;

class IntroNextClickListener implements View.OnClickListener {
    final IntroActivity activity;

    IntroNextClickListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // On the last page, index numScreen - 1, the click opens home instead of moving on.
        if(activity.pager.getCurrentItem() + 1 < activity.numScreen) {
            activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1, true);
        } else {
            activity.openHome();
        }
    }
}
