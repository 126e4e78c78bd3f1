// Stand-in for the Google IMA SDK's AdErrorEvent (its ad servers can't be had here): the answer to every ads or
// stream request, as there is no ad server here.
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {
    AdError getError();

    interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}
