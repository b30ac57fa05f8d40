// Stand-in for Google Play services'
// com.google.android.gms.auth.GooglePlayServicesAvailabilityException (the device's sign-in
// service, which this host lacks). Not called by the app itself: google-api-client-android's
// GoogleAccountCredential catches it and calls getConnectionStatusCode().
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
