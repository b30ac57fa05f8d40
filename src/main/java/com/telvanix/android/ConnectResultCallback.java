package com.telvanix.android;

import com.telvanix.android.utils.DebugLog;
import com.google.android.gms.common.api.Status;

class ConnectResultCallback implements com.google.android.gms.common.api.s<Status> {
    final ConnectClickListener clickListener;

    ConnectResultCallback(ConnectClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void a(Status s) {
        // The Status is never inspected. c(), the connectRequested flag and b() run whatever the
        // result holds.
        HomePage.googleApiClient.c();
        clickListener.homePage.connectRequested = true;
        HomePage.googleApiClient.b();
        DebugLog.d("Connect / Clicked = "+ clickListener.homePage.connectRequested);
    }
}
