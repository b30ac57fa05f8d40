/*
 * Finishes the revoke begun by GoogleButtonClickListener. When the revoke result arrives, it
 * disconnects the static HomePage.googleApiClient and starts a fresh connect, with the home page's
 * connectRequested flag set as on a plain click.
 */
package com.telvanix.android;

import com.telvanix.android.utils.DebugLog;
import com.google.android.gms.common.api.Status;

class GoogleRevokeCallback implements com.google.android.gms.common.api.ResultCallback<Status> {
    final GoogleButtonClickListener clickListener;

    GoogleRevokeCallback(GoogleButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(Status status) {
        // The Status is never inspected. disconnect(), the connectRequested flag and connect() run whatever the
        // result holds.
        HomePage.googleApiClient.disconnect();
        clickListener.homePage.connectRequested = true;
        HomePage.googleApiClient.connect();
        DebugLog.d("Connect / Clicked = "+ clickListener.homePage.connectRequested);
    }
}
