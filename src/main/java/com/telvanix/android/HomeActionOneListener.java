package com.telvanix.android;

import android.view.View;

class HomeActionOneListener implements View.OnClickListener {
    final HomePage homePage;

    HomeActionOneListener(HomePage homePage) {
        this.homePage = homePage;
    }

    @Override
    public void onClick(View v) {
        // Same action as HomeActionTwoListener: both call resolveIntentData on the home page.
        homePage.resolveIntentData();
    }
}
