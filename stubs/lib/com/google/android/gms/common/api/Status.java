// Stand-in for Google Play services' com.google.android.gms.common.api.Status (the device's
// sign-in service, which this host lacks): the outcome of a call. Nothing reads it, so the status
// code it is made with is not kept.
package com.google.android.gms.common.api;

public final class Status implements Result {
    public Status(int statusCode) {
    }
}
