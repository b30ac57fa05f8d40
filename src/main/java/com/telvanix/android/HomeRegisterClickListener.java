/*
 * Sends clicks from the home screen's register control to HomePage.openRegister and keeps no state
 * besides the home page.
 */
package com.telvanix.android;

import android.view.View;

class HomeRegisterClickListener implements View.OnClickListener {
    final HomePage homePage;

    HomeRegisterClickListener(HomePage homePage) {
        this.homePage = homePage;
    }

    @Override
    public void onClick(View v) {
        // Unlike the other two action listeners, this one calls openRegister.
        homePage.openRegister();
    }
}
