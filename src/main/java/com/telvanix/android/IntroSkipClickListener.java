/*
 * Skips the rest of the intro by opening the home screen as soon as the skip button is clicked.
 */
package com.telvanix.android;

import android.view.View;

class IntroSkipClickListener implements View.OnClickListener {
    final IntroActivity activity;

    IntroSkipClickListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openHome();
    }
}
