package com.calvabex.presenter;

/**
 * Told when the live TV feed has been read.
 */
public interface LiveTVFeedLoadedListener {
    void onLiveTVFeedLoaded();
}
