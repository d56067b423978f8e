// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest (Play Services Ads, not served here).
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
    private PublisherAdRequest() {
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
