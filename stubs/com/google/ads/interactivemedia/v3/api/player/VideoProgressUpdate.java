// Stand-in for the Google IMA SDK's VideoProgressUpdate (its ad servers can't be had here): a position and duration
// in ms, handed to the SDK's ad timing.
package com.google.ads.interactivemedia.v3.api.player;

public final class VideoProgressUpdate {
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    /** No ad break is ever timed by it, so nothing reads it back. */
    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
    }
}
