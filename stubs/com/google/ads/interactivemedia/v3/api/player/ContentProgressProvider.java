// Stand-in for the Google IMA SDK's ContentProgressProvider (its ad servers can't be had here): where the content's
// playback stands, for timing ad breaks.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
