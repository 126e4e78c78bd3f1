// Stand-in for the Google IMA SDK's AdErrorEvent (the SDK is not served here): the answer to every ads or stream
// request, as there is no ad server here.
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {
    AdError getError();

    interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}
