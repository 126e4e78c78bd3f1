// Stand-in for the Google IMA SDK's AdsRequest (its ad servers can't be had here): keeps its extra parameters for the
// caller to read back; the ad tag never reaches an ad server.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

import java.util.HashMap;
import java.util.Map;

public final class AdsRequest {
    private final Map<String, String> extraParameters = new HashMap<>();

    AdsRequest() {
    }

    public void setAdTagUrl(String adTagUrl) {
    }

    public void setVastLoadTimeout(float vastLoadTimeout) {
    }

    /** No ad plays, so the content's progress is never asked for. */
    public void setContentProgressProvider(ContentProgressProvider contentProgressProvider) {
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public String getExtraParameter(String key) {
        return extraParameters.get(key);
    }
}
