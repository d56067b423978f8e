/*
 * Detects a server rejection for an expired token and logs in again with the stored details to get
 * a new profile. handleUnauthorized checks the error and, on a match, starts refreshToken and
 * returns true, so the caller knows the outcome will come through the callback. refreshToken reads
 * the login type and stored fields from MainApplication.instance, queues the matching login
 * request, and on success replaces the in-memory profile that getAuthParams reads the token from.
 * A login type other than 1 or 2 queues nothing and calls neither callback method.
 */
package com.nortafen.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.login.model.Profile;
import com.nortafen.login.model.UserRequests;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenHelper {

    public static boolean handleUnauthorized(VolleyError error, final TokenRefreshCallback callback, Context context) {

        Boolean unauthorized = isUnauthorized(error);
        if (unauthorized) {
            refreshToken(context, callback);
        }

        return unauthorized;
    }

    public static void refreshToken(Context context, final TokenRefreshCallback callback) {
        Map<String, Object> params = new HashMap<>();

        if (MainApplication.instance.getLoginType() == 1){
            params.put("email", MainApplication.instance.getEmail());
            params.put("password", MainApplication.instance.getPassword());

            // onSuccess casts the result to Profile, so any other result type throws
            // ClassCastException there.
            Request request = UserRequests.loginNormal(params, new ResponseCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    Profile profile = (Profile) result;
                    MainApplication.instance.setProfile(profile);
                    if (callback != null) callback.onRefreshed();
                }

                @Override
                public void onError(Object result) {
                    if (callback != null) callback.onRefreshFailed(result);
                }

            });

            MainApplication.instance.addToRequestQueue(request);
        } else if (MainApplication.instance.getLoginType() == 2){

            params.put("email", MainApplication.instance.getEmail());
            params.put("facebook_id", MainApplication.instance.getId());
            params.put("cover", "");
            params.put("nickname", MainApplication.instance.getName());

            // The Facebook path sends an empty cover and gets failures as a VolleyError through
            // ResponseListener instead of ResponseCallback.
            Request request = UserRequests.loginFacebook(params, new ResponseListener() {
                @Override
                public void onSuccess(Object result) {
                    Profile profile = (Profile) result;
                    MainApplication.instance.setProfile(profile);
                    if (callback != null) callback.onRefreshed();
                }

                @Override
                public void onError(VolleyError error) {
                    if (callback != null) callback.onRefreshFailed(error);
                }
            });

            MainApplication.instance.addToRequestQueue(request);
        }
    }

    public static Boolean isUnauthorized(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // All three are needed: HTTP 401, a body, and JSON status_code 2. For example
        // {"status_code":2} returns true, while a 401 with {"status_code":1} or a non-JSON body
        // returns false.
        if (response != null && response.data != null && response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            try {
                String jsonData = new String(response.data);
                JSONObject jsonObj = new JSONObject(jsonData);
                // optInt gives 0 when the key is missing, so a body without status_code is not
                // treated as expiry.
                int statusCode = jsonObj.optInt("status_code");
                if (statusCode == 2) {
                    String message = jsonObj.optString("message");
                    // optString returns "" for a missing key, so this logs even when the server
                    // sent no message.
                    if (message != null) Log.e("token check message", jsonObj.optString("message"));
                    return true;
                }

            } catch (JSONException e) {
                // A body that is not valid JSON falls through to return false.
                e.printStackTrace();

            }
        }
        return false;
    }
}
