// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker (the device's
// analytics service, which this host lacks). Nothing leaves the device: set() and send() do
// nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    /**
     * The tracking id is not kept.
     */
    Tracker(String trackingId) {
    }

    public void set(String key, String value) {
    }

    public void send(Map<String, String> params) {
    }
}
