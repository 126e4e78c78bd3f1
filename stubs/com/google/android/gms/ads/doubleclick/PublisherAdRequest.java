// Stand-in for Google Mobile Ads' older PublisherAdRequest (the SDK is not served here): a request with nothing set.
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
