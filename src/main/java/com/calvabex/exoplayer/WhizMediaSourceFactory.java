package com.calvabex.exoplayer;

import androidx.annotation.OptIn;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ads.AdsLoader;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

/**
 * The media source factory of WhizVideoPlayer: media3's default factory over the player's data
 * source, with client-side ad insertion (the IMA ads loader and the player view) and the player's
 * load error policy. Its setters return this class so that they chain.
 */
@OptIn(markerClass = UnstableApi.class)
public class WhizMediaSourceFactory implements MediaSource.Factory {
    private final DefaultMediaSourceFactory mDelegate;

    public WhizMediaSourceFactory(DataSource.Factory dataSourceFactory) {
        mDelegate = new DefaultMediaSourceFactory(dataSourceFactory);
    }

    /**
     * Media items that carry an ad tag get their ads from the loader that adsLoaderProvider returns,
     * shown over adViewProvider.
     */
    public WhizMediaSourceFactory setLocalAdInsertionComponents(AdsLoader.Provider adsLoaderProvider, AdViewProvider adViewProvider) {
        mDelegate.setLocalAdInsertionComponents(adsLoaderProvider, adViewProvider);
        return this;
    }

    @Override
    public WhizMediaSourceFactory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
        mDelegate.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy);
        return this;
    }

    @Override
    public WhizMediaSourceFactory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider) {
        mDelegate.setDrmSessionManagerProvider(drmSessionManagerProvider);
        return this;
    }

    @Override
    public int[] getSupportedTypes() {
        return mDelegate.getSupportedTypes();
    }

    @Override
    public MediaSource createMediaSource(MediaItem mediaItem) {
        return mDelegate.createMediaSource(mediaItem);
    }
}
