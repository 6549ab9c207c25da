// Stand-in for Google Analytics v3's com.google.analytics.tracking.android.Tracker (the v3 SDK
// was a download, not a registry package). It keeps the fields set on it; send() has no analytics
// service to report to here, so it drops the hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<>();

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
    }
}
