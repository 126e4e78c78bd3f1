// Stand-in for the Google IMA SDK's AdsManagerLoadedEvent (the SDK is not served here): no request ever finds ads,
// so this event is never sent.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();

    StreamManager getStreamManager();
}
