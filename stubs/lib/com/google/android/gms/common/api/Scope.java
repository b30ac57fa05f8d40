// Stand-in for Google Play services' com.google.android.gms.common.api.Scope (the device's
// sign-in service, which this host lacks): an OAuth scope for GoogleApiClient.Builder.addScope,
// which the stand-in client ignores, so the scope's URI is not kept.
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String scopeUri) {
    }
}
