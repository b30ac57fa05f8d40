package com.telvanix.android;

import android.view.View;

class HomeLoginButtonClickListener implements View.OnClickListener {
    final HomePage homePage;

    HomeLoginButtonClickListener(HomePage homePage) {
        this.homePage = homePage;
    }

    @Override
    public void onClick(View v) {
        // Forwards the click so this button starts the Facebook button's login flow.
        homePage.facebookButton.performClick();
    }
}
