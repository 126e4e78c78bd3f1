package com.calvabex.presenter;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;

/**
 * Told by AudioAdsPlayerManager which preroll to play, or that none can be played (event null
 * when no ad was found).
 */
public interface ImaAdListener {
    void onAdError(AdErrorEvent adErrorEvent);

    void playAudioAd(AdMediaInfo adMediaInfo);

    void playVideoAd(AdMediaInfo adMediaInfo, String clickThroughUrl);
}
