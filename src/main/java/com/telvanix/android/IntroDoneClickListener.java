/*
 * Opens the home screen when the intro's done button is clicked, whichever page is showing.
 */
package com.telvanix.android;

import android.view.View;

class IntroDoneClickListener implements View.OnClickListener {
    final IntroActivity activity;

    IntroDoneClickListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openHome();
    }
}
