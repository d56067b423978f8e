// Stand-in for com.facebook.GraphRequest of the Facebook Android SDK 4.x (not served here): answers the
// /me request from the account given to FacebookSdk.setAccount, with the fields the "fields" parameter
// names, on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * No account, or a token for another user id, yields an empty object with a bare
     * GraphResponse; the real SDK queries the Graph API and puts errors in the response.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                JSONObject account = FacebookSdk.getAccount();
                String fields = parameters.getString("fields", "id,name");
                try {
                    if (account != null && accessToken != null
                            && accessToken.getUserId().equals(account.optString("id"))) {
                        for (String field : fields.split(",")) {
                            if (account.has(field.trim())) me.put(field.trim(), account.get(field.trim()));
                        }
                    }
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
