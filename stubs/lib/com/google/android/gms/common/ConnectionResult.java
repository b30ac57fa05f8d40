// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (the
// device's sign-in service, which this host lacks): what
// GoogleApiClient.OnConnectionFailedListener receives. The stand-in client never fails, so
// nothing here has a resolution.
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public PendingIntent getResolution() {
        return null;
    }
}
