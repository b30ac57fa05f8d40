package com.telvanix.android;

import android.view.View;

import com.telvanix.android.utils.DebugLog;

class ConnectClickListener implements View.OnClickListener {
    final HomePage homePage;

    ConnectClickListener(HomePage homePage) {
        this.homePage = homePage;
    }

    @Override
    public void onClick(View v) {
        // When googleApiClient.e() is true, the click only logs and does nothing else.
        if(!(HomePage.googleApiClient.e())) {
            if (HomePage.googleApiClient.d()) {
                DebugLog.d("Connected");
                com.google.android.gms.plus.d.h.b(HomePage.googleApiClient);
                com.google.android.gms.plus.d.h.a(HomePage.googleApiClient).a(new ConnectResultCallback(this));
            } else {
                // The flag is set before googleApiClient.b(), so it is already true when that call
                // runs.
                homePage.connectRequested = true;
                HomePage.googleApiClient.b();
                DebugLog.d("Connect / Clicked = "+ homePage.connectRequested);
            }
            DebugLog.d("rdy");
        } else {
            DebugLog.d("Connecting");
        }
    }
}
