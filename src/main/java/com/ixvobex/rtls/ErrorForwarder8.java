package com.ixvobex.rtls;

import com.android.volley.VolleyError;

class ErrorForwarder8 implements ErrorListener {
    private final ApiCallback owner;

    ErrorForwarder8(ApiCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onError(VolleyError error) {
        ApiClient.deliverError(owner, error, 8);
    }
}
