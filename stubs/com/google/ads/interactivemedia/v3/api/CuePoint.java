// Stand-in for the Google IMA SDK's CuePoint (its ad servers can't be had here): no stream manager exists, so no ad
// break is ever marked.
package com.google.ads.interactivemedia.v3.api;

public interface CuePoint {
    long getStartTimeMs();

    long getEndTimeMs();

    boolean isPlayed();
}
