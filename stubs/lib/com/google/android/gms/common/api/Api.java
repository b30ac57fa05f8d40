// Stand-in for Google Play services' com.google.android.gms.common.api.Api (the device's
// sign-in service, which this host lacks): names an API that GoogleApiClient.Builder.addApi adds.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
