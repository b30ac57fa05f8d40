/*
 * Toggles Google sign-in through the static HomePage.googleApiClient. A connected client has its
 * default account cleared and its access revoked, and GoogleRevokeCallback reconnects afterwards.
 * A disconnected client is asked to connect with homePage.connectRequested set.
 */
package com.telvanix.android;

import android.view.View;

import com.telvanix.android.utils.DebugLog;

class GoogleButtonClickListener implements View.OnClickListener {
    final HomePage homePage;

    GoogleButtonClickListener(HomePage homePage) {
        this.homePage = homePage;
    }

    @Override
    public void onClick(View v) {
        // When googleApiClient.isConnecting() is true, the click only logs and does nothing else.
        if(!(HomePage.googleApiClient.isConnecting())) {
            if (HomePage.googleApiClient.isConnected()) {
                DebugLog.d("Connected");
                // The default account is cleared before the revoke, so the reconnect started in
                // GoogleRevokeCallback is not bound to the old account.
                com.google.android.gms.plus.Plus.AccountApi.clearDefaultAccount(HomePage.googleApiClient);
                com.google.android.gms.plus.Plus.AccountApi.revokeAccessAndDisconnect(HomePage.googleApiClient).setResultCallback(new GoogleRevokeCallback(this));
            } else {
                // The flag is set before googleApiClient.connect(), so it is already true when that call
                // runs.
                homePage.connectRequested = true;
                HomePage.googleApiClient.connect();
                DebugLog.d("Connect / Clicked = "+ homePage.connectRequested);
            }
            DebugLog.d("rdy");
        } else {
            DebugLog.d("Connecting");
        }
    }
}
