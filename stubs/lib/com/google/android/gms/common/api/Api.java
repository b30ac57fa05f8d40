// Stand-in for Google Play services' com.google.android.gms.common.api.Api (the device's
// sign-in service, which this host lacks): an API for GoogleApiClient.Builder.addApi, which the
// stand-in client ignores, so the API's name is not kept.
package com.google.android.gms.common.api;

public final class Api {
    public Api(String name) {
    }
}
