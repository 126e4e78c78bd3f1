// Stand-in for the Google IMA SDK's AdsRenderingSettings (the SDK is not served here): no ad is ever rendered.
package com.google.ads.interactivemedia.v3.api;

public final class AdsRenderingSettings {
    AdsRenderingSettings() {
    }

    public void setLoadVideoTimeout(int loadVideoTimeout) {
    }
}
