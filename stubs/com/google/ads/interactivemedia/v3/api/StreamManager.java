// Stand-in for the Google IMA SDK's StreamManager (its ad servers can't be had here): every stream request fails, so
// none is ever handed out.
package com.google.ads.interactivemedia.v3.api;

public interface StreamManager {
    String getStreamId();

    CuePoint getPreviousCuePointForStreamTimeMs(long streamTimeMs);

    long getStreamTimeMsForContentTimeMs(long contentTimeMs);

    long getContentTimeMsForStreamTimeMs(long streamTimeMs);

    void addAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener);

    void addAdEventListener(AdEvent.AdEventListener adEventListener);

    void init();

    void destroy();
}
