package com.telvanix.android;

import android.view.View;

class HomeActionThreeListener implements View.OnClickListener {
    final HomePage homePage;

    HomeActionThreeListener(HomePage homePage) {
        this.homePage = homePage;
    }

    @Override
    public void onClick(View v) {
        // Unlike the other two action listeners, this one calls initApp.
        homePage.initApp();
    }
}
