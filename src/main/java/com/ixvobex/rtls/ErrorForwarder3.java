/*
 * Passes a Volley error to ApiClient.deliverError together with the stored callback and the
 * constant 3.
 */
package com.ixvobex.rtls;

import com.android.volley.VolleyError;

class ErrorForwarder3 implements ErrorListener {
    private final ApiCallback owner;

    ErrorForwarder3(ApiCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onError(VolleyError error) {
        ApiClient.deliverError(owner, error, 3);
    }
}
