package com.calvabex.exoplayer;

/**
 * What the players need to know about one video: its stream URL and title, the DAI asset and API
 * keys (a non-empty asset key plays the stream through IMA DAI), the preroll ad tag, the thumbnail
 * for casting and the video group ("live" for live streams).
 */
public class VideoInfo {
    private String mVideoUrl;
    private final String mVideoTitle;
    private String mAssetKey;
    private String mApiKey;
    private String mAdTagUrl;
    private String mThumbnailUrl;
    private String mCaptionsUrl;
    private String mVideoGroup;

    public VideoInfo(String videoUrl, String videoTitle) {
        mVideoUrl = videoUrl;
        mVideoTitle = videoTitle;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
    }

    public String getVideoTitle() {
        return mVideoTitle;
    }

    public String getAssetKey() {
        return mAssetKey;
    }

    public void setAssetKey(String assetKey) {
        mAssetKey = assetKey;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }

    public String getAdTagUrl() {
        return mAdTagUrl;
    }

    public void setAdTagUrl(String adTagUrl) {
        mAdTagUrl = adTagUrl;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        mThumbnailUrl = thumbnailUrl;
    }

    /**
     * The caption track sent along when the video is cast; null when the video has none.
     */
    public String getCaptionsUrl() {
        return mCaptionsUrl;
    }

    public void setVideoGroup(String videoGroup) {
        mVideoGroup = videoGroup;
    }
}
