package com.calvabex.audio;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects a screen to the audio service as a media browser: onStart() connects, onStop()
 * disconnects. Once connected, the service's media controller drives playback
 * (getTransportControls()), the callbacks given to registerCallback hear of its playback state and
 * metadata, and the service's children (the AudioLibrary's tracks) are loaded. Subclasses take
 * onConnected and onChildrenLoaded.
 */
public class MediaBrowserHelper {
    private final Context mContext;
    private final Class<? extends MediaBrowserServiceCompat> mServiceClass;
    private final List<MediaControllerCompat.Callback> mCallbackList = new ArrayList<>();

    private final MediaControllerCompat.Callback mControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            for (MediaControllerCompat.Callback callback : new ArrayList<>(mCallbackList)) {
                callback.onMetadataChanged(metadata);
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            for (MediaControllerCompat.Callback callback : new ArrayList<>(mCallbackList)) {
                callback.onPlaybackStateChanged(state);
            }
        }

        @Override
        public void onSessionDestroyed() {
            mMediaController = null;
            MediaBrowserHelper.this.onDisconnected();
        }
    };

    private final MediaBrowserCompat.SubscriptionCallback mSubscriptionCallback = new MediaBrowserCompat.SubscriptionCallback() {
        @Override
        public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
        }
    };

    private final MediaBrowserCompat.ConnectionCallback mConnectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            if (mMediaBrowser == null) {
                return;
            }
            mMediaController = new MediaControllerCompat(mContext, mMediaBrowser.getSessionToken());
            mMediaController.registerCallback(mControllerCallback);
            // The screen sees the current state at once.
            mControllerCallback.onMetadataChanged(mMediaController.getMetadata());
            mControllerCallback.onPlaybackStateChanged(mMediaController.getPlaybackState());
            MediaBrowserHelper.this.onConnected(mMediaController);
            mMediaBrowser.subscribe(mMediaBrowser.getRoot(), mSubscriptionCallback);
        }

        @Override
        public void onConnectionSuspended() {
            mMediaController = null;
            MediaBrowserHelper.this.onDisconnected();
        }
    };

    private MediaBrowserCompat mMediaBrowser;
    private MediaControllerCompat mMediaController;

    public MediaBrowserHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        mContext = context;
        mServiceClass = serviceClass;
    }

    public void onStart() {
        if (mMediaBrowser == null) {
            mMediaBrowser = new MediaBrowserCompat(mContext, new ComponentName(mContext, mServiceClass), mConnectionCallback, null);
            mMediaBrowser.connect();
        }
    }

    public void onStop() {
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mMediaController = null;
        }
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
        }
        mMediaBrowser = null;
    }

    /**
     * Called once the controller is there.
     */
    protected void onConnected(@NonNull MediaControllerCompat mediaController) {
    }

    /**
     * Called with the service's tracks once they are loaded.
     */
    protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
    }

    protected void onDisconnected() {
    }

    protected final MediaControllerCompat getMediaController() {
        return mMediaController;
    }

    /**
     * The controls of the connected service; null until the helper is connected.
     */
    public final MediaControllerCompat.TransportControls getTransportControls() {
        return mMediaController == null ? null : mMediaController.getTransportControls();
    }

    /**
     * Adds a listener of the controller; when connected it hears of the current state at once.
     */
    public void registerCallback(MediaControllerCompat.Callback callback) {
        if (callback == null) {
            return;
        }
        mCallbackList.add(callback);
        if (mMediaController != null) {
            if (mMediaController.getMetadata() != null) {
                callback.onMetadataChanged(mMediaController.getMetadata());
            }
            if (mMediaController.getPlaybackState() != null) {
                callback.onPlaybackStateChanged(mMediaController.getPlaybackState());
            }
        }
    }
}
