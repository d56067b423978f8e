/*
 * Casts each response to String and passes it to its ApiCallback through ApiClient.deliverString
 * with request id 8.
 */
package com.ixvobex.rtls;

class LocationStringForwarder implements ResponseListener {
    private final ApiCallback owner;

    LocationStringForwarder(ApiCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onResponse(Object string) {
        sendString((String) string);
    }

    public void sendString(String string) {
        ApiClient.deliverString(owner, string, 8);
    }
}
