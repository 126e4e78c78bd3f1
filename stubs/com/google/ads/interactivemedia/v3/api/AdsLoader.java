// Stand-in for the Google IMA SDK's AdsLoader (its ad servers can't be had here): every ads or stream request answers
// "no ads" through the caller's own AdErrorListeners on the main looper, so no ads-loaded listener is called.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AdsLoader {
    private final ImaSdkSettings settings;
    private final List<AdErrorEvent.AdErrorListener> adErrorListeners = new ArrayList<>();

    AdsLoader(ImaSdkSettings settings) {
        this.settings = settings;
    }

    public ImaSdkSettings getSettings() {
        return settings;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
        adErrorListeners.add(adErrorListener);
    }

    /** No ads are ever loaded, so the listener is never called. */
    public void addAdsLoadedListener(AdsLoadedListener adsLoadedListener) {
    }

    public void requestAds(AdsRequest adsRequest) {
        answerNoAds();
    }

    public void requestStream(StreamRequest streamRequest) {
        answerNoAds();
    }

    /**
     * Answers on the main looper, as the SDK answers asynchronously; the listeners are read when the answer is
     * delivered.
     */
    private void answerNoAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdError error = new AdError("No ads: there is no ad server here.");
            for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(adErrorListeners)) {
                listener.onAdError(() -> error);
            }
        });
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }
}
