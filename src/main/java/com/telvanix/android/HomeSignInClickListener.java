/*
 * Sends clicks from the home screen's sign-in control to HomePage.openLogin and keeps no state
 * besides the home page.
 */
package com.telvanix.android;

import android.view.View;

class HomeSignInClickListener implements View.OnClickListener {
    final HomePage homePage;

    HomeSignInClickListener(HomePage homePage) {
        this.homePage = homePage;
    }

    @Override
    public void onClick(View v) {
        // Same action as HomeActionTwoListener: both call openLogin on the home page.
        homePage.openLogin();
    }
}
