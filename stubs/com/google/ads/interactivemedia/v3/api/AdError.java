// Stand-in for the Google IMA SDK's AdError (the SDK is not served here): why an ads or stream request got no ad.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    AdError(String message) {
        super(message);
    }
}
