package com.calvabex.audio;

import android.support.v4.media.MediaMetadataCompat;

import com.calvabex.audiodownloads.AudioDownloadsModel;
import com.calvabex.audio.contentcatalogs.AudioLibrary;

import java.util.Observable;

/**
 * What the audio player plays now, shared by the players and the lists that mark the playing
 * item. AudioService keeps it current. Observers get the new metadata when the track changes,
 * and a Boolean (playing or not) when playback starts or stops.
 */
public class AudioPlayerViewModel extends Observable {
    private static AudioPlayerViewModel sInstance;

    private MediaMetadataCompat mCurrentMediaMetadata;
    private boolean mPlaying;
    private boolean mSubscriptionValidated;

    private AudioPlayerViewModel() {
    }

    public static synchronized AudioPlayerViewModel getInstance() {
        if (sInstance == null) {
            sInstance = new AudioPlayerViewModel();
        }
        return sInstance;
    }

    public MediaMetadataCompat getCurrentMediaMetadata() {
        return mCurrentMediaMetadata;
    }

    public void setMediaMetadata(MediaMetadataCompat mediaMetadata) {
        mCurrentMediaMetadata = mediaMetadata;
        setChanged();
        notifyObservers(mediaMetadata);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setPlaying(boolean playing) {
        if (mPlaying != playing) {
            mPlaying = playing;
            setChanged();
            notifyObservers(playing);
        }
    }

    /**
     * The media URI of the current track; "" when nothing is loaded.
     */
    public String getNowPlayingAudioUrl() {
        if (mCurrentMediaMetadata == null) {
            return "";
        }
        String url = mCurrentMediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
        return url == null ? "" : url;
    }

    public long getCurrentMediaSectionId() {
        return mCurrentMediaMetadata == null ? 0 : mCurrentMediaMetadata.getLong(AudioLibrary.SECTION_ID);
    }

    /**
     * True while the current track is a preroll ad.
     */
    public boolean isCurrentMediaAdvt() {
        return mCurrentMediaMetadata != null
                && mCurrentMediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT) == 1L;
    }

    public boolean isSubscriptionValidated() {
        return mSubscriptionValidated;
    }

    public void setSubscriptionValidated(boolean subscriptionValidated) {
        mSubscriptionValidated = subscriptionValidated;
    }

    /**
     * True when the current track is downloaded, so it plays without a network.
     */
    public boolean canPlayOffline() {
        String url = getNowPlayingAudioUrl();
        return !url.isEmpty() && AudioDownloadsModel.getInstance().isDownloaded(url);
    }
}
