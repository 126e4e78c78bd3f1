// Stand-in for the Google IMA SDK's AdsManager (its ad servers can't be had here): every ads request fails, so none
// is ever handed out.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void addAdEventListener(AdEvent.AdEventListener adEventListener);

    void init(AdsRenderingSettings adsRenderingSettings);

    void start();

    void destroy();
}
