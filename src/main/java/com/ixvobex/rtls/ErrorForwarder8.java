package com.ixvobex.rtls;

class ErrorForwarder8 implements ErrorListener {
    private final ApiCallback owner;

    ErrorForwarder8(ApiCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onError(VolleyError2 error) {
        ApiClient.deliverError(owner, error, 8);
    }
}
