// Stand-in for the Google IMA SDK's AdsRenderingSettings (its ad servers can't be had here): no ad is ever rendered.
package com.google.ads.interactivemedia.v3.api;

public final class AdsRenderingSettings {
    AdsRenderingSettings() {
    }

    public void setLoadVideoTimeout(int loadVideoTimeout) {
    }
}
