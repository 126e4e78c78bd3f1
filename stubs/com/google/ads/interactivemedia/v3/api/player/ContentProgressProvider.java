// Stand-in for the Google IMA SDK's ContentProgressProvider (the SDK is not served here): where the content's
// playback stands, for timing ad breaks.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
