/*
 * Holds the RegisterActivity it was built with and ignores which view was clicked, so one instance
 * could serve several views.
 */
package com.telvanix.android;

import android.view.View;

/**
 * Handler for the agreement text. It delegates entirely to RegisterActivity.showTerms.
 */
class AgreementClickListener implements View.OnClickListener {

    final RegisterActivity activity;

    AgreementClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showTerms();
    }
}
