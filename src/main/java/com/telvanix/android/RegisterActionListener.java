package com.telvanix.android;

import android.view.View;

/**
 * Handler for the register button. It delegates entirely to RegisterActivity.initApp.
 */
class RegisterActionListener implements View.OnClickListener {

    final RegisterActivity activity;

    RegisterActionListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.initApp();
    }
}
