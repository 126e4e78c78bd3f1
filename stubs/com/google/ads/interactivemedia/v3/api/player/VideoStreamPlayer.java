// Stand-in for the Google IMA SDK's VideoStreamPlayer (its ad servers can't be had here): the app's player that the
// SDK would hand a stream with ads; every stream request fails, so the SDK never calls it.
package com.google.ads.interactivemedia.v3.api.player;

import java.util.HashMap;
import java.util.List;

public interface VideoStreamPlayer extends ContentProgressProvider {
    void loadUrl(String url, List<HashMap<String, String>> subtitles);

    void pause();

    void resume();

    void addCallback(VideoStreamPlayerCallback callback);

    void removeCallback(VideoStreamPlayerCallback callback);

    void onAdBreakStarted();

    void onAdBreakEnded();

    void onAdPeriodStarted();

    void onAdPeriodEnded();

    void seek(long timeMs);

    int getVolume();

    interface VideoStreamPlayerCallback {
        void onUserTextReceived(String userText);
    }
}
