// Stand-in for the Google IMA SDK's ImaSdkFactory (its ad servers can't be had here): makes the stand-in's loaders,
// requests, settings and display containers; the players handed to the containers are never called, as no ad plays.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

public final class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public static AdDisplayContainer createAdDisplayContainer(ViewGroup container, VideoAdPlayer player) {
        return new AdDisplayContainer();
    }

    public static StreamDisplayContainer createStreamDisplayContainer(ViewGroup container, VideoStreamPlayer player) {
        return new StreamDisplayContainer();
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }

    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, AdDisplayContainer container) {
        return new AdsLoader(settings);
    }

    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, StreamDisplayContainer container) {
        return new AdsLoader(settings);
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }

    public AdsRenderingSettings createAdsRenderingSettings() {
        return new AdsRenderingSettings();
    }

    public StreamRequest createLiveStreamRequest(String assetKey, String apiKey) {
        return new StreamRequest();
    }

    public StreamRequest createVodStreamRequest(String contentSourceId, String videoId, String apiKey) {
        return new StreamRequest();
    }
}
