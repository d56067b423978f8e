/*
 * Passes a response to ApiClient.deliverJson with the stored callback and the constant 3;
 * onResponse casts its argument, so a value that is not a JSONObject throws ClassCastException.
 */
package com.ixvobex.rtls;

import org.json.JSONObject;

class JsonForwarder3 implements ResponseListener {
    private final ApiCallback owner;

    JsonForwarder3(ApiCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onResponse(Object json) {
        sendJson((JSONObject) json);
    }

    public void sendJson(JSONObject json) {
        ApiClient.deliverJson(owner, json, 3);
    }
}
