/*
 * Passes a Volley error on to its ApiCallback through ApiClient.deliverError, always tagged with
 * request id 8.
 */
package com.ixvobex.rtls;

import com.android.volley.VolleyError;

class LocationErrorForwarder implements ErrorListener {
    private final ApiCallback owner;

    LocationErrorForwarder(ApiCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onError(VolleyError error) {
        ApiClient.deliverError(owner, error, 8);
    }
}
