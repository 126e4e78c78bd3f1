// Stand-in for the Google IMA SDK's AdsManagerLoadedEvent (its ad servers can't be had here): no request ever finds
// ads, so this event is never sent.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();

    StreamManager getStreamManager();
}
