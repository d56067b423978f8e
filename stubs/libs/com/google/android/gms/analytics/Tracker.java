// Stand-in for com.google.android.gms.analytics.Tracker (Play Services Analytics, not served here):
// keeps the screen name and the last hit, sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;
    private Map<String, String> lastHit;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        lastHit = new HashMap<>(params);
        lastHit.put("&cd", screenName);
    }
}
