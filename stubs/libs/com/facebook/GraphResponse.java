// Stand-in for com.facebook.GraphResponse of the Facebook Android SDK 4.x (not served here).
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
