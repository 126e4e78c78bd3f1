// Stand-in for the Google IMA SDK's AdError (its ad servers can't be had here): why a request got no ad.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    AdError(String message) {
        super(message);
    }
}
