// Stand-in for com.google.android.gms.analytics.Tracker (Play Services Analytics, not served here):
// sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
