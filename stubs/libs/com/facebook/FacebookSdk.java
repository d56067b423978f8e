// Stand-in for com.facebook.FacebookSdk of the Facebook Android SDK 4.x (not served here).
// It also holds the Facebook account the sign-in stand-in signs in as: a test or run gives it with
// setAccount(JSONObject {"id", "name", "email"}); with none given, a login answers cancel.
package com.facebook;

import android.content.Context;

import org.json.JSONObject;

public final class FacebookSdk {
    private static JSONObject account;

    public static void sdkInitialize(Context context) {
    }

    public static void setAccount(JSONObject facebookAccount) {
        account = facebookAccount;
    }

    public static JSONObject getAccount() {
        return account;
    }
}
