package com.ixvobex.rtls;

class StringForwarder8 implements BitmapCallback {
    private final ApiCallback owner;

    StringForwarder8(ApiCallback owner) {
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
