/*
 * Plays library tracks and ads through one MediaPlayer at a time, under a media session whose
 * callback turns controller commands into calls on this service. A play request goes through
 * playTrack, which either waits in CONNECTING for a preroll ad or calls playContent. startPlayer
 * then builds a fresh player whose prepared, completion and error listeners move the state on.
 * mPendingTrack marks a track waiting behind an ad, and mPlayingAd marks a player that holds an
 * ad. Every state change goes through setState, which publishes the session state, the view
 * model's playing flag and the notification, so onCreate must run before any of these.
 */
package com.calvabex.audio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.activity.VideoAdPlayer;
import com.calvabex.audio.contentcatalogs.AudioLibrary;
import com.calvabex.audiodownloads.AudioDownloadsModel;
import com.calvabex.mflib_common.R;
import com.calvabex.presenter.ImaAdListener;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's audio player, a media browser service: screens connect through MediaBrowserHelper
 * and drive it with the media session's transport controls. Its children are the AudioLibrary's
 * tracks; playFromMediaId plays one of them, first its preroll ad (AudioAdsPlayerManager) unless
 * the request's extras say "NoPreroll" or the track has NO_PREROLL. Audio ads play here; video
 * ads play in VideoAdPlayer, and the track starts when that screen closes. The playback state's
 * extras carry the track's duration under METADATA_KEY_DURATION. Once a track starts, the service
 * is started as well as bound and, while playing, runs in the foreground with a notification;
 * stop ends it.
 */
public class AudioService extends MediaBrowserServiceCompat implements ImaAdListener {
    private static final String TAG = "AudioService";
    private static final String ROOT_ID = "root";
    /**
     * Channel id of the player notification; updateNotification creates the channel the first time
     * it is missing.
     */
    private static final String CHANNEL_ID = "audio_player";
    /**
     * One fixed id, so each startForeground call replaces the same notification instead of adding
     * one.
     */
    private static final int NOTIFICATION_ID = 4711;
    /**
     * Jump in milliseconds for fast forward and rewind.
     */
    private static final long SKIP_MS = 10_000;

    private MediaSessionCompat mSession;
    private MediaPlayer mPlayer;
    private AudioAdsPlayerManager mAdsPlayerManager;
    /**
     * Edited only by the add and remove queue callbacks and republished with setQueue after each
     * change; playback and skipping follow the library order in neighbour, not this list.
     */
    private final List<MediaSessionCompat.QueueItem> mQueue = new ArrayList<>();

    /** The track asked for; it plays once its preroll is over. */
    private MediaMetadataCompat mPendingTrack;
    /**
     * Whatever startPlayer last loaded, ad or track; neighbour, setState's duration and the
     * notification text read it.
     */
    private MediaMetadataCompat mCurrentMetadata;
    /**
     * True only from onPrepared until the next releasePlayer; every player call that needs a
     * prepared player checks it.
     */
    private boolean mPrepared;
    /**
     * True while the player holds an ad: seeking and speed changes are then ignored, and
     * completion or error moves on to the pending track.
     */
    private boolean mPlayingAd;
    /**
     * Kept across tracks and set on each content player once it is prepared.
     */
    private float mSpeed = 1f;
    /**
     * Last published state; seeking and speed changes publish it again with a new position or
     * rate.
     */
    private int mState = PlaybackStateCompat.STATE_NONE;

    private final BroadcastReceiver mVideoAdEndedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // VideoAdPlayer broadcasts this when its screen closes; with no track pending, nothing
            // happens and the state stays as playVideoAd left it.
            if (VideoAdPlayer.INTENT_ACTION_VIDEO_AD.equals(intent.getAction()) && mPendingTrack != null) {
                playContent(mPendingTrack);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, TAG);
        mSession.setCallback(new SessionCallback());
        // controllers add and remove queue items only on a session that declares it handles them
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        mSession.setQueue(mQueue);
        setSessionToken(mSession.getSessionToken());
        // Publishes a first state, so a controller that connects before any request gets a
        // non-null state with duration 0.
        setState(PlaybackStateCompat.STATE_NONE);
        IntentFilter filter = new IntentFilter(VideoAdPlayer.INTENT_ACTION_VIDEO_AD);
        // The receiver-flags argument exists from API 33 on; RECEIVER_NOT_EXPORTED lets only the
        // app's own broadcasts reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mVideoAdEndedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mVideoAdEndedReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so a late video-ad broadcast cannot start a player on a service
        // being destroyed.
        unregisterReceiver(mVideoAdEndedReceiver);
        releasePlayer();
        // The player is released without setState, so the view model is told directly that nothing
        // plays.
        AudioPlayerViewModel.getInstance().setPlaying(false);
        mSession.setActive(false);
        mSession.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root; the package, uid and hints are not checked.
        return new BrowserRoot(ROOT_ID, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // parentId is not read, so any parent gets the full list of library tracks.
        for (MediaBrowserCompat.MediaItem item : AudioLibrary.getInstance().getMediaItems()) {
            items.add(item);
        }
        result.sendResult(items);
    }

    //region ImaAdListener

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // An ad that fails never blocks the track: the pending track starts as if there had been
        // no preroll.
        if (mPendingTrack != null) {
            playContent(mPendingTrack);
        }
    }

    @Override
    public void playAudioAd(AdMediaInfo adMediaInfo) {
        // The ad URL serves as both media id and URI so startPlayer can load it; ADVERTISEMENT = 1
        // marks it as an ad for controllers.
        MediaMetadataCompat.Builder ad = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, adMediaInfo.getUrl())
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, adMediaInfo.getUrl())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, getString(R.string.audio_ad_title))
                .putLong(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT, 1);
        if (mPendingTrack != null) {
            ad.putLong(AudioLibrary.SECTION_ID, mPendingTrack.getLong(AudioLibrary.SECTION_ID));
        }
        // Set before startPlayer, so the prepared listener skips applySpeed and the ad plays at
        // normal rate.
        mPlayingAd = true;
        startPlayer(ad.build());
        // startPlayer has just created a new mPlayer, so the manager is handed that instance only
        // after the call.
        mAdsPlayerManager.setMediaPlayer(mPlayer);
    }

    @Override
    public void playVideoAd(AdMediaInfo adMediaInfo, String clickThroughUrl) {
        // CONNECTING keeps the notification and the foreground state while the video ad screen is
        // up.
        setState(PlaybackStateCompat.STATE_CONNECTING);
        Intent intent = new Intent(this, VideoAdPlayer.class);
        intent.putExtra("url", adMediaInfo.getUrl());
        intent.putExtra("title", getString(R.string.audio_ad_title));
        intent.putExtra("clickThroughUrl", clickThroughUrl);
        // A service context has no task of its own, so the activity needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    //endregion

    /**
     * Plays the track, after its preroll when it has one.
     */
    private void playTrack(MediaMetadataCompat track, boolean noPreroll) {
        // Set first, so the ad callbacks and the video-ad receiver know which track follows the
        // ad.
        mPendingTrack = track;
        // The player screen shows the requested track while its ad plays.
        AudioPlayerViewModel.getInstance().setMediaMetadata(track);
        if (!noPreroll && track.getLong(AudioLibrary.NO_PREROLL) != 1) {
            // Created on the first preroll and reused after that.
            if (mAdsPlayerManager == null) {
                mAdsPlayerManager = new AudioAdsPlayerManager(this, this);
            }
            // True means an ad is coming: the old player is stopped and the state waits in
            // CONNECTING until playAudioAd, playVideoAd or onAdError. False falls through to the
            // track itself.
            if (mAdsPlayerManager.requestAd(track)) {
                releasePlayer();
                setState(PlaybackStateCompat.STATE_CONNECTING);
                return;
            }
        }
        playContent(track);
    }

    private void playContent(MediaMetadataCompat track) {
        // Cleared before starting, so a later ad error or video-ad broadcast cannot restart this
        // track, and its completion or error ends in STOPPED or ERROR.
        mPendingTrack = null;
        mPlayingAd = false;
        startPlayer(track);
    }

    private void startPlayer(final MediaMetadataCompat metadata) {
        // Each item gets a new MediaPlayer, so the old one is released before the metadata
        // changes.
        releasePlayer();
        mCurrentMetadata = metadata;
        mSession.setMetadata(metadata);
        AudioPlayerViewModel.getInstance().setMediaMetadata(metadata);
        String uri = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
        // Without a URI no player is made; the metadata stays published with state ERROR and
        // position 0.
        if (TextUtils.isEmpty(uri)) {
            setState(PlaybackStateCompat.STATE_ERROR);
            return;
        }
        mPlayer = new MediaPlayer();
        mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        // Speed is set before start, so a content track begins at the chosen rate.
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            applySpeed();
            mp.start();
            setState(PlaybackStateCompat.STATE_PLAYING);
        });
        // When an ad ends, IMA is told and the pending track starts; when a track ends, STOPPED
        // also removes the notification.
        mPlayer.setOnCompletionListener(mp -> {
            if (mPlayingAd) {
                AudioAdsPlayerManager.notifyImaSdkAboutAdEnded();
                if (mPendingTrack != null) {
                    playContent(mPendingTrack);
                    return;
                }
            }
            setState(PlaybackStateCompat.STATE_STOPPED);
        });
        // Returning true keeps MediaPlayer from also calling the completion listener after an
        // error.
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "playback error " + what + "/" + extra + " for " + uri);
            if (mPlayingAd) {
                AudioAdsPlayerManager.notifyImaSdkAboutAdError(what);
                if (mPendingTrack != null) {
                    playContent(mPendingTrack);
                    return true;
                }
            }
            setState(PlaybackStateCompat.STATE_ERROR);
            return true;
        });
        // On Android 8 and later, startService can throw while the app is in the background;
        // playback then goes on with the service only bound.
        try {
            // Started as well as bound, so playback goes on when the screens unbind.
            startService(new Intent(this, AudioService.class));
        } catch (IllegalStateException e) {
            Log.w(TAG, e);
        }
        try {
            AudioDownloadsModel downloads = AudioDownloadsModel.getInstance();
            // a downloaded episode plays from its file, also offline
            mPlayer.setDataSource(downloads.isDownloaded(uri) ? downloads.getFile(downloads.getDownloadInfo(uri)).getPath() : uri);
            // The session becomes active before buffering starts, so controllers see it as the
            // current player.
            mSession.setActive(true);
            setState(PlaybackStateCompat.STATE_BUFFERING);
            // Returns at once; the prepared listener starts playback later.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, e);
            setState(PlaybackStateCompat.STATE_ERROR);
        }
    }

    private void releasePlayer() {
        // Reset even when there is no player, so a stale flag cannot outlive a failed start.
        mPrepared = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void applySpeed() {
        // Only a prepared content player takes the speed; ads always play at normal rate.
        if (mPlayer != null && mPrepared && !mPlayingAd) {
            try {
                mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    private long position() {
        // Before prepare, and between tracks, the position is reported as 0.
        return mPlayer != null && mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    private void setState(int state) {
        mState = state;
        long duration = 0;
        // Uses the player's duration once it is known and positive, and the metadata's before
        // that. For example, an episode with 1,800,000 ms in its metadata reports that while
        // buffering, then the player's own value after prepare. A live stream with metadata
        // duration 0 reports 0.
        if (mPlayer != null && mPrepared && mPlayer.getDuration() > 0) {
            duration = mPlayer.getDuration();
        } else if (mCurrentMetadata != null) {
            duration = mCurrentMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        }
        Bundle extras = new Bundle();
        extras.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
        // Every state offers the same actions. The rate is 0 unless playing, so controllers do not
        // move the position forward while paused or buffering.
        mSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_FAST_FORWARD | PlaybackStateCompat.ACTION_REWIND
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(state, position(), state == PlaybackStateCompat.STATE_PLAYING ? mSpeed : 0f)
                .setExtras(extras)
                .build());
        AudioPlayerViewModel.getInstance().setPlaying(state == PlaybackStateCompat.STATE_PLAYING);
        updateNotification(state);
    }

    private void updateNotification(int state) {
        // Only playing, buffering and connecting keep the service in the foreground.
        boolean active = state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING
                || state == PlaybackStateCompat.STATE_CONNECTING;
        if (!active) {
            // STOPPED and NONE remove the notification; PAUSED and ERROR leave it shown but leave
            // the foreground.
            stopForeground(state == PlaybackStateCompat.STATE_STOPPED || state == PlaybackStateCompat.STATE_NONE
                    ? STOP_FOREGROUND_REMOVE : STOP_FOREGROUND_DETACH);
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26 on; this one is created only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.audio_player_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(this, SectionFrontActivity.class);
        open.putExtra("AudioPlayer", true);
        open.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // While an ad plays, the notification shows the ad's title, taken from its metadata.
        MediaDescriptionCompat description = mCurrentMetadata == null ? null : mCurrentMetadata.getDescription();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(description == null ? getString(R.string.app_name) : description.getTitle())
                .setContentText(description == null ? null : description.getSubtitle())
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(mSession.getSessionToken()));
        try {
            // Runs on every active state change and replaces the one notification under
            // NOTIFICATION_ID.
            startForeground(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            // Not allowed to start in the foreground now (app in the background): keep playing.
            Log.w(TAG, e);
        }
    }

    /**
     * The track at the offset from the current one in the library's order; null at either end.
     */
    private MediaMetadataCompat neighbour(int offset) {
        List<String> ids = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : AudioLibrary.getInstance().getMediaItems()) {
            ids.add(item.getMediaId());
        }
        String current = mCurrentMetadata == null ? null : mCurrentMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        // Example: library [a, b, c] with current b gives index 2 (c) for offset 1; current c
        // gives 3, so null. While an ad plays, its URL is not in the list, so skipping does
        // nothing.
        int index = ids.indexOf(current) + offset;
        if (current == null || !ids.contains(current) || index < 0 || index >= ids.size()) {
            return null;
        }
        return AudioLibrary.getInstance().getMetadata(ids.get(index));
    }

    private class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // An unknown id plays as a raw URI; it has no NO_PREROLL key, so getLong returns 0 and
            // the preroll is requested.
            MediaMetadataCompat track = AudioLibrary.getInstance().getMetadata(mediaId);
            if (track == null) {
                track = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, mediaId)
                        .build();
            }
            playTrack(track, extras != null && extras.getBoolean("NoPreroll", false));
        }

        @Override
        public void onPlay() {
            // A prepared player resumes. Otherwise a pending track asks for its preroll again, and
            // the last loaded metadata plays again from the start without one.
            if (mPlayer != null && mPrepared) {
                mPlayer.start();
                applySpeed();
                setState(PlaybackStateCompat.STATE_PLAYING);
            } else if (mPendingTrack != null) {
                playTrack(mPendingTrack, false);
            } else if (mCurrentMetadata != null) {
                playContent(mCurrentMetadata);
            } else if (AudioPlayerViewModel.getInstance().getCurrentMediaMetadata() != null) {
                // the track the player shows before any request has loaded one
                playTrack(AudioPlayerViewModel.getInstance().getCurrentMediaMetadata(), false);
            }
        }

        @Override
        public void onPause() {
            // Only a player that is playing pauses; during buffering or connecting the request is
            // ignored.
            if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
                mPlayer.pause();
                setState(PlaybackStateCompat.STATE_PAUSED);
            }
        }

        @Override
        public void onStop() {
            // STOPPED removes the notification, and stopSelf ends the started service; bound
            // screens keep it alive until they unbind.
            releasePlayer();
            mPendingTrack = null;
            setState(PlaybackStateCompat.STATE_STOPPED);
            mSession.setActive(false);
            stopSelf();
        }

        @Override
        public void onSeekTo(long pos) {
            if (mPlayer != null && mPrepared && !mPlayingAd) {
                // Seeks, then publishes the unchanged state again so controllers get the new
                // position.
                mPlayer.seekTo((int) pos);
                setState(mState);
            }
        }

        @Override
        public void onFastForward() {
            if (mPlayer != null && mPrepared && !mPlayingAd) {
                // Example: at 55,000 ms of a 60,000 ms track, min(65,000, 60,000) seeks to the
                // end, 60,000.
                onSeekTo(Math.min(mPlayer.getCurrentPosition() + SKIP_MS, Math.max(mPlayer.getDuration(), 0)));
            }
        }

        @Override
        public void onRewind() {
            if (mPlayer != null && mPrepared && !mPlayingAd) {
                // Example: at 4,000 ms, max(-6,000, 0) seeks to the start.
                onSeekTo(Math.max(mPlayer.getCurrentPosition() - SKIP_MS, 0));
            }
        }

        @Override
        public void onSkipToNext() {
            MediaMetadataCompat next = neighbour(1);
            if (next != null) {
                // Skipping goes through playTrack, so the next track also gets its preroll.
                playTrack(next, false);
            }
        }

        @Override
        public void onSkipToPrevious() {
            MediaMetadataCompat previous = neighbour(-1);
            if (previous != null) {
                playTrack(previous, false);
            }
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // Queue ids come from the description's hashCode and are not checked; adding the same
            // description twice gives two items.
            mQueue.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            mSession.setQueue(mQueue);
        }

        /**
         * A null description empties the queue.
         */
        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            if (description == null) {
                mQueue.clear();
            } else {
                // Walks backwards, so a removal does not shift entries not yet checked; every item
                // with the same media id is removed.
                for (int i = mQueue.size() - 1; i >= 0; i--) {
                    if (TextUtils.equals(mQueue.get(i).getDescription().getMediaId(), description.getMediaId())) {
                        mQueue.remove(i);
                    }
                }
            }
            mSession.setQueue(mQueue);
        }

        @Override
        public void onSetPlaybackSpeed(float speed) {
            // Stored even while not playing, so it takes effect at the next prepare or resume.
            mSpeed = speed;
            if (mState == PlaybackStateCompat.STATE_PLAYING) {
                applySpeed();
            }
            // Publishes the state again so the rate controllers see matches the new speed.
            setState(mState);
        }

        /**
         * "close-ad" ends the preroll ad and starts the track.
         */
        @Override
        public void onCustomAction(String action, Bundle extras) {
            // Ignored unless an ad is playing.
            if ("close-ad".equals(action) && mPlayingAd) {
                AudioAdsPlayerManager.notifyImaSdkAboutAdEnded();
                if (mPendingTrack != null) {
                    playContent(mPendingTrack);
                } else {
                    // With no pending track, the ad player is released and playback stops.
                    releasePlayer();
                    setState(PlaybackStateCompat.STATE_STOPPED);
                }
            }
        }
    }
}
