// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthException (the
// device's sign-in service, which this host lacks).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
