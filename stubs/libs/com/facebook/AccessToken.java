// Stand-in for com.facebook.AccessToken of the Facebook Android SDK 4.x (not served here):
// the token of the account the sign-in stand-in signed in as.
package com.facebook;

public final class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
