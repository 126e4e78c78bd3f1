// Stand-in for the Google IMA SDK's AdEvent (its ad servers can't be had here): no ad plays, so no event is sent.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    Ad getAd();

    enum AdEventType {
        ALL_ADS_COMPLETED, AD_PROGRESS, CLICKED, COMPLETED, LOADED, RESUMED, STARTED, TAPPED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }
}
