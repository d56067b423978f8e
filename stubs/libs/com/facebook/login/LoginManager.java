// Stand-in for com.facebook.login.LoginManager of the Facebook Android SDK 4.x (not served here):
// a sign-in that signs in as the account given to FacebookSdk.setAccount and answers cancel when none is
// given. The result reaches the registered callback on the main thread, as after the real login screen.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private CallbackManager.Impl callbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = (CallbackManager.Impl) callbackManager;
        this.callbackManager.loginCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = callbackManager.loginCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject account = FacebookSdk.getAccount();
                if (account == null) {
                    callback.onCancel();
                    return;
                }
                callback.onSuccess(new LoginResult(new AccessToken(account.optString("id"))));
            }
        });
    }

    public void logOut() {
    }
}
