// Stand-in for Google Mobile Ads' AdManagerAdRequest (the SDK is not served here). Keywords, the publisher's id and
// network extras only matter to Google's ad servers, which the stand-in has none of, so the builder drops them.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

public final class AdManagerAdRequest extends AdRequest {
    private AdManagerAdRequest() {
    }

    public static final class Builder {
        public Builder addKeyword(String keyword) {
            return this;
        }

        public Builder setPublisherProvidedId(String publisherProvidedId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
