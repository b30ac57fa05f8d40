// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker (the device's
// analytics service, which this host lacks). Nothing leaves the device: set() keeps the value,
// send() keeps only the last hit (set values plus the hit's own), which getLastHit() returns.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> values = new HashMap<String, String>();
    private Map<String, String> lastHit = Collections.emptyMap();

    Tracker(String trackingId) {
        values.put("&tid", trackingId);
    }

    public synchronized void set(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(values);
        if (params != null) {
            hit.putAll(params);
        }
        lastHit = Collections.unmodifiableMap(hit);
    }

    /** The last hit sent (stand-in only; empty before the first send). */
    public synchronized Map<String, String> getLastHit() {
        return lastHit;
    }
}
