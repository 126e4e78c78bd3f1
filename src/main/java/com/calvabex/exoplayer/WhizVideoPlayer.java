/*
 * Wraps one ExoPlayer, the PlayerView it draws into and an optional Cast session, for either an
 * inline or a full screen player. The host supplies views, a VideoInfo and listeners, then calls
 * play(). play() reaches createPlayer through initPlayer, which first asks NonceGenerator for a
 * nonce when the URL needs one. Player and IMA ad events come back through PlayerEventListener and
 * onAdEvent. These drive the UI, screen wake, play-head timers on NielsenLibraryInterface and
 * self-recovery: a rebuild after errors, and a paused rebuild at the end when no state listener is
 * set. The resume window and position, the mute flag and the static metadata JSON outlive each
 * player rebuild, and Cast session callbacks hand playback to the receiver.
 */
package com.calvabex.exoplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.ima.ImaAdsLoader;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.source.BehindLiveWindowException;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.source.ads.AdsLoader;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.extractor.metadata.id3.TextInformationFrame;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.android.material.snackbar.Snackbar;
import com.calvabex.activity.ExpandedControlsActivity;
import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.castutils.ChromeCastUtils;
import com.calvabex.database.ContentTable;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.NielsenLibraryInterface;
import com.calvabex.utils.NonceGenerator;
import com.calvabex.utils.Utils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the mute, CC and seek-to-live buttons, as the controller
 * visibility listener that mirrors the header layout, and as the IMA ad event listener. Most
 * fields outlive the ExoPlayer instance, which is released and rebuilt many times.
 */
public class WhizVideoPlayer implements View.OnClickListener, PlayerView.ControllerVisibilityListener, AdEvent.AdEventListener {
    /**
     * Request code passed to startActivityIfNeeded when a full screen player hands playback to
     * ExpandedControlsActivity after loading media on a Cast receiver.
     */
    static final int CHROME_CAST = 4;
    /**
     * A single process-wide cookie manager that the constructor installs as the default
     * CookieHandler, so every player instance shares one cookie store.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // ACCEPT_ORIGINAL_SERVER keeps a cookie only when its domain matches the server that sent
        // it.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    /**
     * Recreated by every createPlayer and set to null by releasePlayer; updateCCButton reads the
     * mapped track info from it, so it must be non-null while that runs.
     */
    @OptIn(markerClass = UnstableApi.class) private DefaultTrackSelector mTrackSelector;
    /**
     * Stops onClick from opening a second track selection dialog; the dialog's dismiss callback
     * clears it.
     */
    private boolean mIsShowingTrackSelectionDialog;
    private View mCCButton;
    // true: for inline play only
    private final boolean mIsInlinePlayer;
    /**
     * Assigned from the view lookup in setPlayerView or from setMuteButton; muteAudio changes the
     * player volume and icon only while this is non-null.
     */
    private ImageButton mMuteButton;
    /**
     * Null before the first createPlayer and after every releasePlayer; the accessors that
     * null-check it fall back to stored or default values.
     */
    public ExoPlayer mPlayer;
    private PlayerView mPlayerView;
    private View mHeaderLayout;
    /**
     * Receives ID3 user text from onMetadata and mute button clicks from onClick; may stay null.
     */
    private WhizVideoPlayerCallback mPlayerCallback;
    // video related constants
    private final DataSource.Factory mMediaDataSourceFactory;
    /**
     * Snapshot of the track selector's parameters, refreshed from the live selector just before
     * each release.
     */
    @OptIn(markerClass = UnstableApi.class) private DefaultTrackSelector.Parameters mTrackSelectorParameters;
    @Nullable
    Tracks mLastSeenTrackGroupArray;
    /**
     * Set after a playback error that still needs a rebuild; while set, the next buffering state
     * rebuilds the player and position discontinuities refresh the resume position. createPlayer
     * clears it after a successful build.
     */
    private boolean mInErrorState;
    /**
     * Created lazily by getAdsLoader and freed by both releasePlayer and releaseAdsLoader; null
     * whenever no ads loader is alive.
     */
    private AdsLoader mAdsLoader;
    // Calling activity
    private final FragmentActivity mParentActivity;
    /**
     * Absent or present, this changes how STATE_ENDED is handled (see onPlaybackStateChanged).
     */
    private VideoPlayerStateListener mPlayerStateListener;
    // Video fields
    private boolean mAutoPlayMute = false;
    /**
     * Must be set before play, setStreamUrl, createMediaItem or any Cast load, because those read
     * it without a null check.
     */
    private VideoInfo mVideoInfo;
    private SessionManager mSessionManager;
    private CastSession mCastSession;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    private TextView mCastingStatusTextView;
    private View mPlayButton;
    /**
     * Mute state captured at the start of onPlayerError and restored by the error rebuild in the
     * buffering branch, then reset.
     */
    private boolean wasMutedBeforeError = false;
    // true: the next player built by createPlayer starts paused
    private boolean mStartPaused = false;
    // Stream info fields
    private int mVideoOrigin = -1;
    /**
     * Reused Period holder that getCurrentPositionPeriod fills on each call instead of allocating
     * a new one.
     */
    @OptIn(markerClass = UnstableApi.class) private final Timeline.Period mPeriod = new Timeline.Period();
    /**
     * Set through setPausedByUser; play, resumeVideo and createPlayer all reset it to false.
     */
    private boolean mPausedByUser = false;
    private ImageButton mBtnSeekToCurrentPosition;
    private boolean mCanSeek;
    /**
     * Now playing.
     */
    private boolean mIsStreamRequested;
    /**
     * Content position in milliseconds; C.TIME_UNSET after clearResumePosition.
     */
    private long mResumePosition;
    /**
     * Media item index for the resume seek; C.INDEX_UNSET means createPlayer starts without
     * seeking.
     */
    private int mResumeWindow;
    public static boolean isDAIPlaying = false;       //To start DAI Play Head Timer  : [By checking whether DAI has started : on Ad event listener]
    public static boolean isDAISFPlaying = false;     //To start DAI SF Play Head Timer: [By checking whether DAI has started for Section Front]
    /**
     * Static, so every player instance shares it: loadChannelMetaData writes it, checkAdsConfig
     * adds a hasAds key, and STATE_ENDED with a listener clears it.
     */
    public static JSONObject lastVideoMetaData = null;           // Nielsen:[DCR: Last Video Metadata object]
    public static JSONObject lastChannelInfo = null;             // Nielsen:[DCR: Last ChannelInfo object]

    /**
     * The constructor only prepares shared resources: the data source factory, the default cookie
     * handler and, when Cast is configured, the session listener. The player itself is built
     * later, by play or updatePlayPauseButton.
     */
    public WhizVideoPlayer(FragmentActivity activity, boolean isInlinePlayer) {
        mIsInlinePlayer = isInlinePlayer;
        mParentActivity = activity;
        mCanSeek = true;
        clearResumePosition();
        //Create the player related objects
        mMediaDataSourceFactory = ExoPlayerUtils.getDataSourceFactory(activity);
        // Reinstalls the shared manager only when another handler is the default, so building many
        // players leaves a single cookie store in place.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        if(ChromeCastUtils.isChromeCastConfigured(activity)){
            setupCastListener();
            try {
                // setupCastListener has already set mSessionManager at this point; any failure is
                // only printed and leaves mCastSession null.
                mCastSession = mSessionManager.getCurrentCastSession();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    //Sets the auto play mute state and applies it to the player
    public void setAutoPlayMute(boolean autoPlayMute) {
        // The flag is stored before muteAudio runs, because muteAudio returns early when no player
        // exists and createPlayer picks the flag up later.
        mAutoPlayMute = autoPlayMute;
        muteAudio(autoPlayMute);
    }

    /**
     * Reports whether a source-type error was caused, at any depth of its cause chain, by
     * BehindLiveWindowException. For example, a source error whose cause wraps that exception one
     * level down returns true, while a renderer error returns false without walking the chain.
     */
    private static boolean isBehindLiveWindow(@Nullable  ExoPlaybackException e) {
        if (e == null) {
            return false;
        }
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        for (Throwable cause = e.getSourceException();
             cause != null;
             cause = cause.getCause()) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
        }
        return false;
    }

    //Sets the player layout
    public void setPlayerView(PlayerView exoPlayerView){
        // Same as the two-argument form with the mute button left visible.
        setPlayerView(exoPlayerView, false);
    }

    //Sets the player layout
    public void setPlayerView(PlayerView exoPlayerView, boolean hideMuteButton){
        // Binds the mute and seek-to-live buttons found inside the given view to this listener and
        // registers for controller visibility; any player built afterwards attaches to this view.
        mPlayerView = exoPlayerView;
        mMuteButton = exoPlayerView.findViewById(R.id.btnMute);
        if(mMuteButton != null){
            mMuteButton.setOnClickListener(this);
        }
        mBtnSeekToCurrentPosition = (ImageButton)exoPlayerView.findViewById(R.id.exo_seek_to_current_position);
        if(mBtnSeekToCurrentPosition != null){
            mBtnSeekToCurrentPosition.setOnClickListener(this);
        }
        mPlayerView.setControllerVisibilityListener(this);
    }

    // Enables seek to live position button
    public void enableSeekToLivePosition(boolean enable){
        // The seek-to-live button is shown only while live content plays and enabling is asked
        // for. Otherwise it is hidden, its listener is removed and the field is set to null so
        // onClick no longer matches it, which is why the view is looked up again here.
        if(isPlayingLiveVideo() && enable) {
            mBtnSeekToCurrentPosition = (ImageButton)mPlayerView.findViewById(R.id.exo_seek_to_current_position);
            if (mBtnSeekToCurrentPosition != null) {
                mBtnSeekToCurrentPosition.setVisibility(View.VISIBLE);
                mBtnSeekToCurrentPosition.setOnClickListener(this);
            }
        }else if(mBtnSeekToCurrentPosition != null){
            mBtnSeekToCurrentPosition.setVisibility(View.GONE);
            mBtnSeekToCurrentPosition.setOnClickListener(null);
            mBtnSeekToCurrentPosition = null;
        }
    }

    //Gets the vps playerView
    public PlayerView getPlayerView(){
        return mPlayerView;
    }

    // The following views are only needed for videos open in the inline player view
    public void setInlinePlayerViews(TextView tvChromeCastStatus, View btnPlay){
        // showCastingStatus checks only the text view for null, so btnPlay must be non-null
        // whenever tvChromeCastStatus is.
        mCastingStatusTextView = tvChromeCastStatus;
        mPlayButton = btnPlay;
    }

    // The following views are only needed for videos open in the full screen player view
    public void setHeaderLayout(View headerLayout){
        mHeaderLayout = headerLayout;
    }

    /**
     * Only hides the given view; it is not stored or used again.
     */
    public void setProgressBar(View progressBar){
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setPlayerStateListener(VideoPlayerStateListener listener){
        mPlayerStateListener = listener;
    }

    public void setCCButton(View ccButton){
        // Passing null detaches the button, so onClick and updateCCButton skip captions handling.
        if(ccButton == null){
            mCCButton = null;
        }else {
            mCCButton = ccButton;
            mCCButton.setOnClickListener(this);
        }
    }

    public void setMuteButton(ImageButton ccButton){
        // A null button is ignored and any earlier mute button stays bound.
        if(ccButton == null)
            return;
        mMuteButton = ccButton;
        mMuteButton.setOnClickListener(this);
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.mVideoInfo = videoInfo;
    }

    public void setVideoOrigin(int videoOrigin){
        this.mVideoOrigin = videoOrigin;
    }

    public void setStreamUrl(String url){
        // Changes the URL that the next createMediaItem or buildMediaInfo reads; a player that
        // already exists keeps its old media.
        mVideoInfo.setVideoUrl(url);
    }

    //Initializes the player
    @OptIn(markerClass = UnstableApi.class)
    private void initPlayer(){
        // A URL that carries the nonce placeholder needs a nonce first: NonceGenerator gets the
        // view's measured height and width plus createPlayer as the callback, so the player is
        // built when that callback runs. Any other URL builds the player right away with an empty
        // nonce.
        if (mVideoInfo.getVideoUrl() != null && mVideoInfo.getVideoUrl().contains("__APP_PAL_NONCE__")) {
            NonceGenerator.nonceGenerator(mPlayerView.getMeasuredHeight(), mPlayerView.getMeasuredWidth(), this::createPlayer);
        }else{
            createPlayer("");
        }
    }

    @OptIn(markerClass = UnstableApi.class)
    private void createPlayer(String nonce) {
        // release runs before anything is built, so updateResumePosition reads the old player's
        // position and track parameters before this method replaces them.
        mPausedByUser = false;
        // Release existing player
        release();
        try {
            // Track select
            mTrackSelector = new DefaultTrackSelector(mParentActivity);
            // Renderer
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(mParentActivity.getApplicationContext())
                    .setEnableDecoderFallback(true)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
            // Media Source Factory
            WhizMediaSourceFactory mediaSourceFactory = new WhizMediaSourceFactory(mMediaDataSourceFactory)
                    .setLocalAdInsertionComponents(this::getAdsLoader, mPlayerView)
                    .setLoadErrorHandlingPolicy(new ExoPolicy());
            // A null result (cleartext not permitted or DRM scheme unsupported) still leaves a
            // built player, just with no media item set.
            MediaItem mediaItem = createMediaItem(nonce);
            mPlayer = new ExoPlayer.Builder(mParentActivity, renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setTrackSelector(mTrackSelector)
                    .build();
            // Apply parameters
            mTrackSelectorParameters = new DefaultTrackSelector.Parameters.Builder(mParentActivity).build();
            mTrackSelector.setParameters(mTrackSelectorParameters);
            mPlayer.setTrackSelectionParameters(mTrackSelectorParameters);
            mPlayer.addListener(new PlayerEventListener());
            mPlayer.addAnalyticsListener(new EventLogger());
            mPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
            mPlayer.setPlayWhenReady(!mStartPaused); // Autoplay unless asked to stay paused
            // The paused start is one-shot: it is cleared at once so later rebuilds autoplay
            // again.
            mStartPaused = false;
            mPlayerView.setPlayer(mPlayer);
            mPlayerView.setControllerVisibilityListener(this);
            mPlayerView.requestFocus();
            mPlayerView.setPlayer(mPlayer);

            // Keeps FILL if the host chose it; every other resize mode is replaced by FIT.
            if (mPlayerView.getResizeMode() != AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            }
            mPlayerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS); // Set buffering icon
            mPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            if (mediaItem != null) {
                mPlayer.setMediaItem(mediaItem);
            }
            // prepare runs before the resume seek, so the seek applies to the media just set.
            mPlayer.prepare();
            // Resume position
            if (mResumeWindow != C.INDEX_UNSET) {
                // Only a saved window index triggers this seek; setResumePosition alone changes
                // the position but leaves the window unset, so it has no effect here.
                mPlayer.seekTo(mResumeWindow, mResumePosition);
            }
            // Set default state, false means unmute
            muteAudio(mAutoPlayMute);
            // Reaching this point means the rebuild succeeded, so error recovery in the buffering
            // branch is turned off.
            mInErrorState = false;
            // Reports a playback start to the nonce manager when NonceGenerator holds one.
            sendPlaybackStart();
        } catch (Exception ex) {
            // Build failures are only printed, so mPlayer may be null afterwards and callers must
            // check it.
            ex.printStackTrace();
        }
    }

    @OptIn(markerClass = UnstableApi.class)
    private MediaItem createMediaItem(String nonce) {
        // Macros in the video URL are replaced with the nonce; an empty nonce comes from
        // initPlayer when the URL had no placeholder.
        MediaItem.Builder builder = new MediaItem.Builder()
                .setUri(Utils.replaceMacros(MFApp.getContext(), mVideoInfo.getVideoUrl(), nonce))
                .setMediaMetadata(new MediaMetadata.Builder().build());

        // Client-side IMA ads are attached only when there is no asset key and an ad tag URL
        // exists; the tag URL gets the same macro replacement.
        if (TextUtils.isEmpty(mVideoInfo.getAssetKey()) && !TextUtils.isEmpty(mVideoInfo.getAdTagUrl())) {
            builder.setAdsConfiguration(new MediaItem.AdsConfiguration.Builder(Uri.parse(Utils.replaceMacros(MFApp.getContext(), mVideoInfo.getAdTagUrl(), nonce))).build());
        }
        MediaItem mediaItem = builder.build();
        // Util.checkCleartextTrafficPermitted returns false for http URIs that the platform
        // network security policy blocks, and then no media item is used.
        if (!Util.checkCleartextTrafficPermitted(mediaItem)) {
            return null;
        }
        // checkNotNull throws when no URI ended up on the item; createPlayer's catch absorbs it.
        MediaItem.DrmConfiguration drmConfiguration = Assertions.checkNotNull(mediaItem.localConfiguration).drmConfiguration;
        if (drmConfiguration != null && !FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.scheme)) {
            return null;
        }

        // With no ad configuration, any ads loader left from an earlier item is released, which
        // also clears its overlay views.
        if (mediaItem.localConfiguration.adsConfiguration == null) {
            releaseAdsLoader();
        }
        return mediaItem;
    }

    /**
     * Builds the IMA loader once, with this object receiving ad events, but binds it to the
     * current mPlayer on every call because the player is rebuilt while the loader may survive.
     */
    private AdsLoader getAdsLoader(@Nullable MediaItem.AdsConfiguration adsConfiguration) {
        if (mAdsLoader == null) {
            mAdsLoader = new ImaAdsLoader.Builder(mParentActivity).setAdEventListener(this).build();
        }
        mAdsLoader.setPlayer(mPlayer);
        return mAdsLoader;
    }

    //Plays the video
    public void resumeVideo(){
        // Resumes local playback only when no Cast session is current; the session manager and
        // session are fetched lazily because the constructor skips them when Cast is not
        // configured.
        mPausedByUser = false;
        if(mParentActivity != null) {
            if (mSessionManager == null)
                mSessionManager = CastContext.getSharedInstance(mParentActivity).getSessionManager();
            if (mCastSession == null) {
                mCastSession = mSessionManager.getCurrentCastSession();
            }
            if ((mCastSession == null) && (mPlayer != null)) {
                mPlayer.play();
            }
        }
    }

    //Plays the video
    public void play(){
        // The first call builds the player and, when a connected Cast session exists, also loads
        // the media on the receiver from position 0. Later calls only resume the existing player,
        // until releasePlayer clears the request flag.
        mPausedByUser = false;
        if (mIsStreamRequested) {
            mPlayer.play();
        } else {
            initPlayer();
            if(mCastSession != null){
                if (mCastSession.isConnected()) {
                    loadRemoteMedia(0, true);
                }
            }
            // Now this player has a video request
            mIsStreamRequested = true;
        }
    }

    //Mutes the sudio if true otherwise unmutes
    public void muteAudio(boolean isMuted){
        // Without a player the call returns before storing the flag, unlike setAutoPlayMute.
        // Muting sets volume 0; unmuting uses the device music stream level, and when that level
        // is 0 a snackbar is shown and the volume and icon stay as they were.
        if(mPlayer == null) {
            return;
        }
        mAutoPlayMute = isMuted;
        if(mMuteButton != null) {
            if (isMuted) {
                mPlayer.setVolume(0);
                mMuteButton.setImageResource(R.drawable.baseline_volume_off);
            } else {
                try {
                    AudioManager audio = (AudioManager) MFApp.getContext().getSystemService(Context.AUDIO_SERVICE);
                    int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Check if device is mute
                    if(volume == 0){
                        UIUtils.showSnackbarWithAutoDismiss(mPlayerView, mParentActivity.getString(R.string.errDeviceMuted));
                        return;
                    }
                    mPlayer.setVolume(volume);
                    mMuteButton.setImageResource(R.drawable.baseline_volume_on);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    public boolean isMuted(){
        // With no player the state counts as muted, which onPlayerError stores as the mute state
        // to restore.
        return  mPlayer == null || mPlayer.getVolume() == 0.0f;
    }

    //Pauses the video
    public void pause(){
        if(mPlayer != null) {
            mPlayer.pause();
        }
    }

    //Set players pause state
    public void setPausedByUser(boolean isPaused){
        mPausedByUser = isPaused;
    }

    //Returns paused state of player
    public boolean isPausedByUser(){
        return mPausedByUser;
    }

    //Seeks to a position in player
    public void seekTo(long position){
        // Needs a live player; there is no null check.
        mPlayer.seekTo(position);
    }

    //Seeks to the given position in the player
    public void seekTo(int windowIndex, long position){
        // Seeks to a media item index and a position in milliseconds within it; needs a live
        // player.
        mPlayer.seekTo(windowIndex, position);
    }

    /**
     * Public entry to releasePlayer, which saves the resume state and frees the player and ads
     * loader.
     */
    public void release(){
        releasePlayer();
    }

    /**
     * Shows or hides the controller right away and stores whether seeking is allowed.
     */
    public void enableControls(boolean makeVisible) {
        if (makeVisible)
            mPlayerView.showController();
        else
            mPlayerView.hideController();
        mCanSeek = makeVisible;
    }

    public void setCanSeek(boolean canSeek){
        mCanSeek = canSeek;
    }

   //Checks whether a player exists, whatever its playback state
    public boolean hasPlayer(){
        return mPlayer != null;
    }

    //Checks whether the stream was requested
    public boolean isStreamRequested(){
        return mIsStreamRequested;
    }

    //Set a callback to observe certain player events
    public void setWhizVideoPlayerCallback(WhizVideoPlayerCallback callback){
        mPlayerCallback = callback;
    }

    //Gets the current position of the player relative to the start of the video
    @OptIn(markerClass = UnstableApi.class)
    public long getCurrentPositionPeriod(){
        // Without a player the saved resume position is returned. Otherwise the period's offset in
        // its window is subtracted: for example a window position of 5,000 ms and a period offset
        // of -120,000 ms give 125,000 ms.
        if(mPlayer == null) {
            return mResumePosition;
        }else{
            long position = mPlayer.getCurrentPosition();
            Timeline timeline = mPlayer.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                long periodStartInWindowUs = timeline.getPeriod(
                        mPlayer.getCurrentPeriodIndex(), mPeriod).getPositionInWindowMs();
                position -= periodStartInWindowUs;
            }
            return position;
        }
    }

    //Gets the duration of the video as reported by the player
    public long getDuration(){
       // Without a player this returns the stored resume position; with one it returns the
       // player's duration, which is C.TIME_UNSET while unknown.
       return mPlayer == null ? mResumePosition : mPlayer.getDuration();
    }

    //Updates the play button to match the current state of the player
    public void updatePlayPauseButton() {
        // Builds the player when none exists, then pauses a playing player and saves its resume
        // position, or starts a buffering one; in any other state the player is left as is.
        try {
            if(mPlayer == null){
                initPlayer();
            }
            mPlayerView.setVisibility(View.VISIBLE);
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                updateResumePosition();
            } else if (mPlayer.getPlaybackState() == Player.STATE_BUFFERING) {
                mPlayer.play();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Frees the player but keeps the resume position for the next build.
     */
    public void onStop(){
        releasePlayer();
    }

    /**
     * Does not free the player: it reports playback end, removes the Cast listener and frees the
     * ads loader, so onStop or release must also run to free the player.
     */
    public void destroy(){
        sendPlaybackEnd();
        removeCastListener();
        releaseAdsLoader();
    }

    //Displays that your video is being casted
    private void showCastingStatus(String deviceName){
        // A null device name means no casting, so the status text is hidden and the play button
        // shown; a name shows the casting text with that device name and hides the play button.
        try {
            if (mCastingStatusTextView != null) {
                if(deviceName == null) {
                    mCastingStatusTextView.setVisibility(View.GONE);
                    mPlayButton.setVisibility(View.VISIBLE);
                }else{
                    mCastingStatusTextView.setVisibility(View.VISIBLE);
                    mCastingStatusTextView.setText(mParentActivity.getString(R.string.casting_to_device, deviceName));
                    mPlayButton.setVisibility(View.GONE);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v){
        // Captions open the track selection dialog only when none is open and the player has
        // tracks to offer; the dismiss callback reopens the gate.
        if(mCCButton != null && v.getId() == mCCButton.getId()){
            if (!mIsShowingTrackSelectionDialog
                    && TrackSelectionDialog.willHaveContent(mPlayer)) {
                mIsShowingTrackSelectionDialog = true;
                TrackSelectionDialog trackSelectionDialog =
                        TrackSelectionDialog.createForPlayer(mPlayer,(dismissDialog) -> mIsShowingTrackSelectionDialog = false);
                trackSelectionDialog.show(mParentActivity.getSupportFragmentManager(), /* tag= */ null);
            }
        }else if(mMuteButton != null && v.getId() == mMuteButton.getId()){
            if(mPlayer != null) {
                // Toggles mute from the current volume: any volume above 0 mutes, 0 unmutes, and
                // the callback runs after the change.
                muteAudio(mPlayer.getVolume() > 0);
                if (mPlayerCallback != null) {
                    mPlayerCallback.onMuteButtonClick();
                }
            }
        }else if(mBtnSeekToCurrentPosition != null && v.getId() == mBtnSeekToCurrentPosition.getId()){
            if(mPlayer != null) {
                // Seeks to the player's duration, the end of the current window, to jump back to
                // the live position.
                long mCurrentPosition = mPlayer.getDuration();
                mPlayer.seekTo(mCurrentPosition);
            }
        }
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // The header follows the controller's visibility and is brought to the front so it draws
        // above the player view.
        if (mHeaderLayout != null) {
            mHeaderLayout.setVisibility(visibility);
            mHeaderLayout.bringToFront();
        }
    }

    //Releases the player
    @OptIn(markerClass = UnstableApi.class)
    private void releasePlayer() {
        // The parameters and resume position are saved before release because both are read from
        // the live player. The stream request flag is cleared so the next play builds a new
        // player.
        if (mPlayer != null) {
            updateTrackSelectorParameters();
            updateResumePosition();
            mPlayer.release();
            mPlayer = null;
            mTrackSelector = null;
            mIsStreamRequested = false;
            //Reset Play Head Timers
            NielsenLibraryInterface nielsenLibraryInterface = NielsenLibraryInterface.getInstance();
            if(nielsenLibraryInterface != null) {
                nielsenLibraryInterface.stopPlayHeadTimer();
                nielsenLibraryInterface.stopDAIPlayHeadTimer();
                nielsenLibraryInterface.stopDAISFPlayHeadTimer();
            }
        }
        // The ads loader is released even when no player exists; it is detached from the player
        // first.
        if (mAdsLoader != null) {
            mAdsLoader.setPlayer(null);
            mAdsLoader.release();
            mAdsLoader = null;
        }
    }

    /**
     * Stores milliseconds without changing mResumeWindow, so createPlayer uses it only when a
     * window index was saved earlier.
     */
    public void setResumePosition(int currentPosition) {
        mResumePosition = (long) currentPosition;
    }
    private void updateResumePosition() {
        if (mPlayer != null) {
            mResumeWindow = mPlayer.getCurrentMediaItemIndex();
            // Negative content positions are clamped to 0.
            mResumePosition = Math.max(0, mPlayer.getContentPosition());
        }
    }

    //Clears resume position
    @OptIn(markerClass = UnstableApi.class)
    public void clearResumePosition() {
        // An unset window makes the next createPlayer start from the default position.
        mResumeWindow = C.INDEX_UNSET;
        mResumePosition = C.TIME_UNSET;
    }

    //Releases the ads loader
    @OptIn(markerClass = UnstableApi.class)
    public void releaseAdsLoader(){
        // Also removes every view from the player view's overlay frame; requireNonNull throws when
        // the view has no overlay frame.
        if (mAdsLoader != null) {
            mAdsLoader.release();
            mAdsLoader = null;
            Objects.requireNonNull(mPlayerView.getOverlayFrameLayout()).removeAllViews();
        }
    }

    private void showSnackbarMessage(String message){
        // Long snackbar anchored on the player view; used for decoder and unsupported-track
        // errors.
        Snackbar.make(mPlayerView, message, Snackbar.LENGTH_LONG).show();
    }

    //Updates the CC button depending on whether captions are available for the video
    @OptIn(markerClass = UnstableApi.class) private void updateCCButton(){
        // Only ever makes the CC button visible, never hides it: it turns visible when any text
        // renderer has at least one track group.
        if(mCCButton == null){
            return;
        }
        // Null mapped info means no tracks have been selected yet, so nothing changes.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
        if(mappedTrackInfo == null){
            return;
        }
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0 && mPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                mCCButton.setVisibility(View.VISIBLE);
            }
        }
    }

    //Updates track selector params
    @OptIn(markerClass = UnstableApi.class)
    private void updateTrackSelectorParameters() {
        // No selector means no live player, so the earlier snapshot is kept.
        if (mTrackSelector != null) {
            mTrackSelectorParameters = mTrackSelector.getParameters();
        }
    }

    //Dispatches key events to the PlayerView associated with this class.
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Needs setPlayerView to have run; it lets the view's controller handle media keys.
        return mPlayerView.dispatchKeyEvent(event);
    }

    private void setupCastListener(){
        // Connected sessions (started or resumed) load the current video on the receiver; ended,
        // failed or suspended sessions restore the local play button and player state.
        mSessionManager = CastContext.getSharedInstance(mParentActivity).getSessionManager();
        mSessionManagerListener = new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
            }
            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
            }
            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }
            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }
            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }
            @Override
            public void onSessionStarting(CastSession session) {}
            @Override
            public void onSessionEnding(CastSession session) {}
            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }
            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                onApplicationDisconnected();
            }
            private void onApplicationConnected(CastSession castSession) {
                try {
                    // The session is recorded first, so a video without a URL leaves the session
                    // set but loads nothing remote.
                    mCastSession = castSession;
                    if (null == mVideoInfo.getVideoUrl()) {
                        return;
                    }
                    // Pauses local playback if it is playing and saves the resume position before
                    // handing off, building a player first if none exists.
                    updatePlayPauseButton();
                    // set the initial instructions
                    // on the receiver
                    long currentPosition = mPlayer.getCurrentPosition();
                    if (currentPosition > 0) {
                        currentPosition = mPlayer.getCurrentPosition();
                    } else {
                        currentPosition = 0;
                    }
                    loadRemoteMedia(currentPosition, true);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }

            private void onApplicationDisconnected() {
                // Clears the casting text and brings back the play button, then toggles the local
                // player as updatePlayPauseButton does.
                showCastingStatus(null);
                updatePlayPauseButton();
            }
        };
        prepareCastListener();
    }

    //Prepares the chromecast listener
    public void prepareCastListener(){
        // Registers the session listener and refreshes the current session; setupCastListener
        // calls it, and hosts may call it again after removeCastListener.
        try {
            if(ChromeCastUtils.isChromeCastConfigured(mParentActivity)) {
                mCastSession = mSessionManager.getCurrentCastSession();
                mSessionManager.addSessionManagerListener(
                        mSessionManagerListener, CastSession.class);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    //Removes the chromecast listener
    public void removeCastListener(){
        try {
            // Unregisters the session listener and forgets the session, so play and resumeVideo
            // fall back to local playback.
            if(ChromeCastUtils.isChromeCastConfigured(mParentActivity)) {
                mSessionManager.removeSessionManagerListener(mSessionManagerListener, CastSession.class);
                mCastSession = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // Loads video on remote cast player
    private void loadRemoteMedia(long position, boolean autoPlay) {
        // Loads the video on the receiver with autoplay on and the start position in milliseconds.
        // Inline players then hide and pause locally and show the device name; full screen players
        // open ExpandedControlsActivity with the CHROME_CAST request code.
        if (mCastSession == null) {
            return;
        }
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        MediaLoadOptions mediaLoadOptions = new MediaLoadOptions.Builder().setAutoplay(true).setPlayPosition(position).build();
        remoteMediaClient.load(buildMediaInfo(), mediaLoadOptions);

        if(mIsInlinePlayer) {
            mPlayerView.setVisibility(View.GONE);
            pause();
            showCastingStatus(mCastSession.getCastDevice().getFriendlyName());
        }else{
            Intent intent = new Intent(mParentActivity, ExpandedControlsActivity.class);
            mParentActivity.startActivityIfNeeded(intent, CHROME_CAST);
        }
    }

    //Gets the media info
    private MediaInfo buildMediaInfo() {
        // The Cast media info is always a buffered MP4 movie with the video URL as content ID;
        // captions, thumbnail and title are added only when present, and any exception yields
        // null.
        try {
            MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(mVideoInfo.getVideoUrl());
            com.google.android.gms.cast.MediaMetadata mediaMetadata =
                    new com.google.android.gms.cast.MediaMetadata(
                            com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_MOVIE);
            mediaInfoBuilder.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType(MimeTypes.VIDEO_MP4);

            if (!TextUtils.isEmpty(mVideoInfo.getCaptionsUrl())) {
                List<MediaTrack> tracks = new ArrayList<>();
                // The single caption track takes ID 1 and the captions URL as its content ID.
                long mediaTrackId = 1;
                MediaTrack englishSubtitle = new MediaTrack.Builder(
                        mediaTrackId, MediaTrack.TYPE_TEXT)
                        .setSubtype(MediaTrack.SUBTYPE_CAPTIONS)
                        .setContentId(mVideoInfo.getCaptionsUrl())
                        .build();
                tracks.add(englishSubtitle);
                mediaInfoBuilder.setMediaTracks(tracks);
            }

            if (!TextUtils.isEmpty(mVideoInfo.getThumbnailUrl())) {
                mediaMetadata.addImage(new WebImage(Uri.parse(mVideoInfo.getThumbnailUrl())));
            }
            String videoTitle = mVideoInfo.getVideoTitle();
            if(!TextUtils.isEmpty(videoTitle)){
                // Titles longer than 40 characters are cut to their first 39 plus "...": a
                // 50-character title becomes 42 characters.
                if(videoTitle.length() >40){
                    videoTitle = videoTitle.substring(0,39)+"...";
                }
                mediaMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, videoTitle);
            }
            mediaInfoBuilder.setMetadata(mediaMetadata);
            return mediaInfoBuilder.build();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    //Register, start and stop Nielsen plat heads based on isPlaying boolean
    private void logNielsenPlayHeads(boolean isPlaying){
        // When playback starts, one timer is chosen. A SectionFrontActivity host with
        // isDAISFPlaying uses the DAI SF timer; any other host with isDAIPlaying uses the DAI
        // timer; otherwise content metadata is logged (skipped during ads) and the regular timer
        // starts with the live flag. When playback stops, every timer stops.
        NielsenLibraryInterface nielsenLibraryInterface = NielsenLibraryInterface.getInstance();
        if(nielsenLibraryInterface != null) {
            if (isPlaying) {            //When video is playing
                if (mParentActivity instanceof SectionFrontActivity && (isDAISFPlaying)) {
                    logAdMetaData();
                    nielsenLibraryInterface.startDAISFPlayHeadTimer();
                } else if (!(mParentActivity instanceof SectionFrontActivity) && isDAIPlaying) {
                    logAdMetaData();
                    nielsenLibraryInterface.startDAIPlayHeadTimer();
                } else {
                    if( !isPlayingAd()) {
                        logVideoMetaData(nielsenLibraryInterface);
                    }
                    nielsenLibraryInterface.startPlayHeadTimer(getPlayer(), isPlayingLiveVideo());
                }
            } else {                  //When video is stopped/paused/completed
                nielsenLibraryInterface.stop();
                nielsenLibraryInterface.stopPlayHeadTimer();        // Stop VOD/LIVE Ad
                nielsenLibraryInterface.stopDAIPlayHeadTimer();     // Stop DAI Ad
                nielsenLibraryInterface.stopDAISFPlayHeadTimer();   // Stop DAI SF Ad
            }
        }
    }

    //Getting nielsen metadata based on the Ad Config: VOD or Live or VolumeIQ, If ads exists or not
    private void checkAdsConfig () {
        // hasAds becomes "1" when the asset key is non-empty and not the literal text "null", or
        // when any ad tag URL is non-null, even an empty one; otherwise "0". logVideoMetaData
        // calls it only when lastVideoMetaData is non-null.
        try {
            if ((!TextUtils.isEmpty(mVideoInfo.getAssetKey()) && !(mVideoInfo.getAssetKey().equalsIgnoreCase("null")))) {
                lastVideoMetaData.put("hasAds", "1");
            } else if(mVideoInfo.getAdTagUrl() != null){
                lastVideoMetaData.put("hasAds", "1");
            } else {
                lastVideoMetaData.put("hasAds", "0");
            }
        }catch ( Exception ex) {
            ex.printStackTrace();
        }
    }

    //Prevents the screen from sleeping when playing the videos
    private void keepScreenOn(boolean enable) {
        // Does nothing until a player view is set.
        if(mPlayerView != null) {
            mPlayerView.setKeepScreenOn(enable);
        }
    }

    //Checks if ad is playing
    @OptIn(markerClass = UnstableApi.class)
    public boolean isPlayingAd(){
        if(mPlayer != null){
            return mPlayer.isPlayingAd();
        }
        return false;
    }

    //Checks if the video playing is a live vdeo
    @OptIn(markerClass = UnstableApi.class)
    public boolean isPlayingLiveVideo(){
       // Live means a dynamic media item or an unknown duration, and always false without a
       // player.
       return mPlayer != null && (mPlayer.isCurrentMediaItemDynamic() || mPlayer.getDuration() == C.TIME_UNSET);
    }

    //Checks if the player is ready to play
    public boolean getPlayWhenReady() {
        if(mPlayer != null){
            return mPlayer.getPlayWhenReady();
        }
        return false;
    }

    //Gets the resume position
    public long getResumePosition() {
        // Reads the live player rather than the saved field, and returns 0 without a player.
        if(mPlayer != null) {
            return Math.max(0, mPlayer.getContentPosition());
        }
        return 0;
    }

    //Checks the resume window
    public int getResumeWindow() {
        // Index of the current media item in the live player, or 0 without one.
        if(mPlayer != null) {
            return mPlayer.getCurrentMediaItemIndex();
        }
        return 0;
    }

    //Gets the player
    public Player getPlayer(){
       return mPlayer;
    }

    //Handles Ad events
    @OptIn(markerClass = UnstableApi.class)
    @Override
    public void onAdEvent(AdEvent adEvent) {
        // A tap toggles the controller; when it shows during an ad, the seek-related views are
        // hidden. COMPLETED and ALL_ADS_COMPLETED refresh captions, restore the views and notify
        // the listener, but only ALL_ADS_COMPLETED switches the interface back to content
        // metadata.
        if (adEvent.getType() == AdEvent.AdEventType.TAPPED) {
            if (mPlayerView.isControllerFullyVisible()) {
                mPlayerView.hideController();
            } else {
                mPlayerView.showController();
                handleUnusedButtonsOnAds(View.INVISIBLE);
            }
        } else if (adEvent.getType() == AdEvent.AdEventType.COMPLETED || adEvent.getType() == AdEvent.AdEventType.ALL_ADS_COMPLETED) {
            updateCCButton();
            handleUnusedButtonsOnAds(View.VISIBLE);
            if(mPlayerStateListener != null) {
                mPlayerStateListener.onAdsComplete();
            }
            NielsenLibraryInterface instance = NielsenLibraryInterface.getInstance();
            if(instance != null && adEvent.getType() == AdEvent.AdEventType.ALL_ADS_COMPLETED) {
                instance.stop();
                logVideoMetaData(instance);
            }
        } else if (adEvent.getType() == AdEvent.AdEventType.STARTED) {
            // At ad start, content metadata is sent and stopped before the ad metadata is set, so
            // the switch happens in that order.
            mPlayerView.hideController();
            if(NielsenLibraryInterface.getInstance() != null) {
                logVideoMetaData(NielsenLibraryInterface.getInstance());
                NielsenLibraryInterface.getInstance().stop();
                logAdMetaData();
            }
        } else if( adEvent.getType() == AdEvent.AdEventType.CLICKED){
                // Ad clicks go to the nonce manager through sendAdClick.
                sendAdClick();
        } else if(adEvent.getType() == AdEvent.AdEventType.RESUMED) {
                logAdMetaData();
        }
    }

    private void logVideoMetaData(NielsenLibraryInterface nielsenLibraryInterface){
        if (nielsenLibraryInterface != null) {
            if (lastChannelInfo != null) {
                nielsenLibraryInterface.play(lastChannelInfo);
            }
            if (lastVideoMetaData != null) {
                checkAdsConfig();
                nielsenLibraryInterface.loadNielsenVideoData(lastVideoMetaData);
            }
        }
    }

    //Sets in metadata in Nielsen lib
    public void logAdMetaData(){
        // The ad group index picks the type: 0 preroll, 1 midroll, 2 postroll, all using the
        // hashed ad tag URL. Any other index, including C.INDEX_UNSET when no ad is playing, uses
        // the hashed asset key with type "ad". Needs a live player.
        NielsenLibraryInterface instance = NielsenLibraryInterface.getInstance();
        if(instance != null) {
            try {
                JSONObject adMetaData = new JSONObject();
                adMetaData.put("assetid", getAdAssetId(mVideoInfo.getAdTagUrl()));
                if (mPlayer.getCurrentAdGroupIndex() == 0) {
                    adMetaData.put("type", "preroll");
                } else if (mPlayer.getCurrentAdGroupIndex() == 1) {
                    adMetaData.put("type", "midroll");
                } else if (mPlayer.getCurrentAdGroupIndex() == 2) {
                    adMetaData.put("type", "postroll");
                } else {
                    adMetaData.put("assetid", getAdAssetId(mVideoInfo.getAssetKey()));
                    adMetaData.put("type", "ad");
                }
                instance.setAdMetadata(adMetaData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the MD5 digest of the string's default-charset bytes as 32 uppercase hex characters,
     * two per byte, so byte 0x0A becomes "0A". A null input throws inside getBytes and is returned
     * as is.
     */
    private String getAdAssetId(String tagUrl){
        try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(tagUrl.getBytes());
                byte[] resultByte = messageDigest.digest();
                StringBuilder sb = new StringBuilder();
                for (byte b : resultByte) {
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }catch(Exception ex){
            ex.printStackTrace();
            return tagUrl;
        }
    }

    // Player controls Visibility changes when ads are playing
    private void handleUnusedButtonsOnAds(int visibility) {
        // Progress Bar and duration
        View fullScreenToggle = mPlayerView.findViewById(R.id.exo_fullscreen_toggle);
        // The full screen toggle uses GONE instead of INVISIBLE while ads play, so it gives up its
        // layout space; the other views keep theirs.
        if(fullScreenToggle != null) {
            if (visibility == View.INVISIBLE) {
                fullScreenToggle.setVisibility(View.GONE);
            } else {
                fullScreenToggle.setVisibility(visibility);
            }
        }
        View ccButton = mPlayerView.findViewById(R.id.captions);
        if(ccButton != null) {
            ccButton.setVisibility(visibility);
        }
        View positionView = mPlayerView.findViewById(R.id.exo_position);
        if(positionView != null) {
            positionView.setVisibility(visibility);
        }
        View durationView = mPlayerView.findViewById(R.id.exo_duration);
        if(durationView != null) {
            durationView.setVisibility(visibility);
        }
        View progressView = mPlayerView.findViewById(R.id.exo_progress);
        if(progressView != null) {
            progressView.setVisibility(visibility);
        }
    }

    /**
     * Linear retry backoff: each retry waits 5,000 ms times the attempt count, giving 5 s, 10 s,
     * 15 s. The count resets when a load task concludes, and every data type gets at least 5
     * retries. createPlayer makes a new policy, so counts never carry across players.
     */
    @OptIn(markerClass = UnstableApi.class) private final class ExoPolicy extends DefaultLoadErrorHandlingPolicy {
        int retryCount = 0;
        /**
         * Last concluded task ID, kept only for the debug log.
         */
        long taskId = 0;
        long retryDelay = 5 * 1000;
        @Override
        public long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
            Log.d("MFDEBUG", getClass().getSimpleName() + "::getRetryDelayMsFor: " + taskId);
            return retryDelay * (++retryCount);
        }
        @Override
        public int getMinimumLoadableRetryCount(int dataType) {
            return 5;
        }
        @Override
        public void onLoadTaskConcluded(long loadTaskId) {
            taskId = loadTaskId;
            retryCount = 0;
            super.onLoadTaskConcluded(loadTaskId);
        }
    }

    /** Listener implementation for the ExoPlayer playback */
    @OptIn(markerClass = UnstableApi.class)
    private class PlayerEventListener implements Player.Listener {
        // Forwards user defined ID3 text frames to the callback
        @Override
        public void onMetadata(Metadata metadata) {
            // Only TXXX text frames with a non-null value list are forwarded, and only their first
            // value; other metadata entries are ignored.
            for (int i = 0; i < metadata.length(); i++) {
                Metadata.Entry entry = metadata.get(i);
                if (entry instanceof TextInformationFrame) {
                    TextInformationFrame frame = (TextInformationFrame) entry;
                    if ("TXXX".equals(frame.id) && frame.values != null) {
                        Utils.log("Received user text: " + frame.values.get(0));
                        if (mPlayerCallback != null) {
                            mPlayerCallback.onUserTextReceived(frame.values.get(0));
                        }
                    }
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Most state changes are related to new content or completion of the state change and regular
            // playback progress. So we cheat a little bit and update the entire UI when
            // there is some change
            try {
                // Buffering after an error means the player can retry, so the player is rebuilt
                // and the mute state from before the error restored; the screen is kept on while
                // buffering.
                if (playbackState == Player.STATE_BUFFERING) {
                    if (mPlayerStateListener != null) {
                        mPlayerStateListener.onBuffering();
                    }
                    keepScreenOn(true);
                    if(mInErrorState){
                        mInErrorState = false;
                        initPlayer();
                        muteAudio(wasMutedBeforeError);
                        wasMutedBeforeError = false;
                    }
                } else if (playbackState == Player.STATE_ENDED) {
                    // With a state listener, completion is reported, the resume position and
                    // static metadata are cleared and every timer stopped. The early return skips
                    // the CC update and the generic state callback.
                    if(mPlayerStateListener != null) {
                        mPlayerStateListener.onPlaybackComplete();
                        clearResumePosition();
                        keepScreenOn(false);
                        lastVideoMetaData = null;
                        lastChannelInfo = null;
                        NielsenLibraryInterface instance = NielsenLibraryInterface.getInstance();
                        if(instance != null) {
                            instance.stopPlayHeadTimer();       // Stop VOD/LIVE Ad
                            instance.stopDAIPlayHeadTimer();    // Stop DAI Ad
                            instance.stopDAISFPlayHeadTimer();  // Stop DAI SF Ad
                            instance.stop();
                            instance.end();
                        }
                        return;
                    }else {
                        // Without a listener the player is rebuilt paused at the start:
                        // mStartPaused makes createPlayer skip autoplay, and the resume position
                        // is cleared after releasePlayer because releasePlayer saves the end
                        // position.
                        mStartPaused = true;
                        releasePlayer();
                        clearResumePosition();
                        initPlayer();
                        // The player may still be null here when the nonce path defers creation or
                        // the build failed.
                        if (mPlayer != null) {
                            mPlayer.pause();
                        }
                    }
                }
                updateCCButton();
                if(mPlayerStateListener != null) {
                    mPlayerStateListener.onPlaybackStateChanged(playbackState);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            // Tells the listener whether the new tracks belong to an ad.
            if (mPlayerStateListener != null && mPlayer != null) {
                Log.d("TAG", "onTracksInfoChanged: JORDAN - " + mPlayer.isPlayingAd());
                mPlayerStateListener.onTrackChanged(mPlayer.isPlayingAd());
            }
            // Compares by reference: the unsupported video and audio snackbars show only for a new
            // Tracks object, and only while a selector exists.
            if (tracks != mLastSeenTrackGroupArray) {
                if (mTrackSelector != null) {
                    // Show a toast if the tracks were unsupported.
                    if (tracks.containsType(C.TRACK_TYPE_VIDEO) && !tracks.isTypeSupported(C.TRACK_TYPE_VIDEO, true)) {
                        showSnackbarMessage(mParentActivity.getString(R.string.error_unsupported_video));
                    }
                    if (tracks.containsType(C.TRACK_TYPE_AUDIO) && !tracks.isTypeSupported(C.TRACK_TYPE_AUDIO, true)) {
                        showSnackbarMessage(mParentActivity.getString(R.string.error_unsupported_audio));
                    }
                }
            }
            mLastSeenTrackGroupArray = tracks;
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // Timers, screen wake and the listener all follow the player's isPlaying state, in
            // that order.
            logNielsenPlayHeads(isPlaying);
            keepScreenOn(isPlaying);
            if (mPlayerStateListener != null) {
                mPlayerStateListener.onIsPlayingChanged(isPlaying);
            }
            Player.Listener.super.onIsPlayingChanged(isPlaying);
        }

        // An error occurred playing the media.
        @Override
        public void onPlayerError(PlaybackException e) {
            // The mute state is captured before any rebuild, since the new player starts from
            // mAutoPlayMute.
            wasMutedBeforeError = isMuted();
            String errorString = null;
            // Keep a reference to resume the playback at the same position in case of a source error
            updateResumePosition();
            Throwable cause = e.getCause();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                // A null codecInfo means no decoder was chosen, so the message reflects why:
                // decoder query failure, no secure decoder, or no decoder for the MIME type. A
                // non-null codecInfo means the named decoder failed to start.
                if (decoderInitializationException.codecInfo == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = mParentActivity.getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString =
                                mParentActivity.getString(
                                        R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString =
                                mParentActivity.getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString =
                            mParentActivity.getString(
                                    R.string.error_instantiating_decoder,
                                    decoderInitializationException.codecInfo.name);
                }
            }

            if (errorString != null) {
                showSnackbarMessage(errorString);
            }
            keepScreenOn(false);
            // createPlayer clears this flag again once the rebuild succeeds; it stays set only
            // when the rebuild fails or is deferred, so the next buffering state retries.
            mInErrorState = true;

            // Ordinary errors rebuild at the saved position. Behind-live-window errors, or a
            // missing player, clear the position so the new player starts at the default live
            // position.
            if (mPlayer != null && !isBehindLiveWindow(mPlayer.getPlayerError())) {
                updateResumePosition();
                mInErrorState = false;
                initPlayer();
            } else {
                // Re-initialize player at the current live window default position.
                clearResumePosition();
                initPlayer();
            }
            //Stop Nielsen PlayHead Timers
            NielsenLibraryInterface instance = NielsenLibraryInterface.getInstance();
            if(instance != null) {
                // Only stop is called here; the play-head timers stop through onIsPlayingChanged
                // or releasePlayer.
                instance.stop();
            }
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            if (mInErrorState) {
                // This will only occur if the user has performed a seek whilst in the error state. Update the
                // resume position so that if the user then retries, playback will resume from the position to
                // which they seeked.
                updateResumePosition();
            }
        }
    }

    // Interface that will notify the hosting class of various events fired by the video player
    public interface VideoPlayerStateListener {
        /**
         * Setting a listener changes what STATE_ENDED does: with one, completion is reported and
         * the player stays ended; without one, the player is rebuilt paused at the start.
         */
        void onPlaybackComplete();
        void onPlaybackError(String errorMessage);
        default void onTrackChanged(boolean isPlayingAd){};
        default void onAdsComplete(){};
        default void onPlaybackStateChanged(int state){};
        default void onBuffering(){};
        default void onIsPlayingChanged(boolean isPlaying){};
    }

    // Interface that will notify the activity of certain playback events.
    public interface WhizVideoPlayerCallback {
        default void onSeek(int windowIndex, long positionMs){};
        /**
         * Receives the first value of each ID3 TXXX frame, on the player's listener thread.
         */
        default void onUserTextReceived(String userText){};
        /**
         * Called after onClick has already toggled the mute state.
         */
        default void onMuteButtonClick(){};
    }

    public void sendAdClick() {
        // The nonce manager exists only after NonceGenerator has created one, so every report here
        // is skipped until then.
        if (NonceGenerator.getNonceManager() != null) {
            NonceGenerator.getNonceManager().sendAdClick();
        }
    }

    public void sendPlaybackStart() {
        // Called by createPlayer after each successful build.
        if (NonceGenerator.getNonceManager() != null) {
            NonceGenerator.getNonceManager().sendPlaybackStart();
        }
    }

    public void sendPlaybackEnd() {
        // Called by destroy.
        if (NonceGenerator.getNonceManager() != null) {
            NonceGenerator.getNonceManager().sendPlaybackEnd();
        }
    }

    public static void loadChannelMetaData(ContentTable.ContentItem contentItem, boolean isVOD, int lastBufferTime, boolean isAdPlaying)
    {
        try {
            // Stores the metadata built by the interface for the next logVideoMetaData; without an
            // interface instance the previous value stays.
            NielsenLibraryInterface interfaceHandler = NielsenLibraryInterface.getInstance();
            if(interfaceHandler != null) {
                JSONObject object = interfaceHandler.loadVideoMetaData(contentItem, isVOD, lastBufferTime, isAdPlaying);
                lastVideoMetaData = object;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static void setChannelInfo(String channelUrl, String channelName)
    {
        try {
            // Stores mediaURL and channelName for logVideoMetaData, which passes the object to
            // play before loading the video metadata.
            JSONObject object = new JSONObject();
            object.put("mediaURL", channelUrl);
            object.put("channelName", channelName);
            lastChannelInfo = object;
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
