// Stand-in for Google Play services' com.google.android.gms.common.api.ResultCallback (the
// device's sign-in service, which this host lacks).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
