package com.telvanix.android;

import com.telvanix.android.utils.DebugLog;
import com.google.android.gms.common.api.Status;

class ConnectResultCallback implements com.google.android.gms.common.api.ResultCallback<Status> {
    final ConnectClickListener clickListener;

    ConnectResultCallback(ConnectClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(Status s) {
        // The Status is never inspected. disconnect(), the connectRequested flag and connect() run whatever the
        // result holds.
        HomePage.googleApiClient.disconnect();
        clickListener.homePage.connectRequested = true;
        HomePage.googleApiClient.connect();
        DebugLog.d("Connect / Clicked = "+ clickListener.homePage.connectRequested);
    }
}
