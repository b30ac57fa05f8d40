/*
 * Click handler on the registration screen that opens the login screen; the registration activity
 * is not finished here.
 */
package com.telvanix.android;

import android.content.Intent;
import android.view.View;

class LoginLinkListener implements View.OnClickListener {
    final RegisterActivity activity;

    LoginLinkListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent login = new Intent(activity, LoginActivity.class);
        activity.startActivity(login);
    }
}
