package com.ixvobex.rtls;

class ErrorForwarder3 implements ErrorListener {
    private final ApiCallback owner;

    ErrorForwarder3(ApiCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onError(VolleyError2 error) {
        ApiClient.deliverError(owner, error, 3);
    }
}
