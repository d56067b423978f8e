package com.ixvobex.rtls;

class ErrorForwarder1 implements ErrorListener {
    private final ApiCallback owner;

    ErrorForwarder1(ApiCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onError(VolleyError2 error) {
        ApiClient.deliverError(owner, error, 1);
    }
}
