// Stand-in for Google Play services' com.google.android.gms.common.api.Result (the device's
// sign-in service, which this host lacks): the result type that a PendingResult delivers.
package com.google.android.gms.common.api;

/**
 * This declares no getStatus(), which the real interface requires of every result.
 */
public interface Result {
}
