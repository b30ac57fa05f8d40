/*
 * Routes clicks from a separate view to homePage.facebookButton through performClick, so that
 * button's own click handling runs.
 */
package com.telvanix.android;

import android.view.View;

class FacebookButtonClickListener implements View.OnClickListener {
    final HomePage homePage;

    FacebookButtonClickListener(HomePage homePage) {
        this.homePage = homePage;
    }

    @Override
    public void onClick(View v) {
        // Forwards the click so this button starts the Facebook button's login flow.
        homePage.facebookButton.performClick();
    }
}
