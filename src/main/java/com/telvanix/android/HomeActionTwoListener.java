package com.telvanix.android;

import android.view.View;

class HomeActionTwoListener implements View.OnClickListener {
    final HomePage homePage;

    HomeActionTwoListener(HomePage homePage) {
        this.homePage = homePage;
    }

    @Override
    public void onClick(View v) {
        // Same action as HomeSignInClickListener: both buttons call openLogin.
        homePage.openLogin();
    }
}
