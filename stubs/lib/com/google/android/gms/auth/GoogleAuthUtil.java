// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil (the device's
// sign-in service, which this host lacks). getToken returns a token made from the account name:
// TOKEN_PREFIX + accountName, e.g. "stand-in-google-token:test.user@example.com" (the backend
// replacement can read the account back from it). Called by GoogleLoginTask (getToken,
// clearToken) and by google-api-client-android's GoogleAccountCredential (getToken,
// invalidateToken).
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String TOKEN_PREFIX = "stand-in-google-token:";

    private GoogleAuthUtil() {
    }

    /**
     * The scope is ignored, so every scope gets the same token; the real call asks for a token for
     * that scope.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.length() == 0) {
            throw new GoogleAuthException("BadUsername");
        }
        return TOKEN_PREFIX + accountName;
    }

    /** Nothing is cached, so there is nothing to clear. */
    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }

    /** Nothing is cached, so there is nothing to invalidate. */
    public static void invalidateToken(Context context, String token) {
    }
}
