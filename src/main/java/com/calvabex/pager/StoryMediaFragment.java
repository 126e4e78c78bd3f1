/*
 * Shows one media item of a story, either a still image or an inline video, inside the story
 * pager. newInstance packs the item's details into arguments that onCreate reads back.
 * onCreateView loads the image and then either starts playback or shows a play icon. The pager
 * calls onFragmentVisible and onFragmentHidden as pages change. playVideo builds a PlayerView
 * once, hands it to InlineVideoPlayer, logs analytics and shows the parent's sticky player.
 * Playback callbacks tear the player down and restore the play icon. The host must be a
 * StoryViewActivity and the parent a StoryDetailFragment, because both are cast without checks
 * throughout.
 */
package com.calvabex.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.activity.MediaViewerActivity;
import com.calvabex.activity.StoryViewActivity;
import com.calvabex.ads.PrerollAdProperties;
import com.calvabex.analytics.AnalyticsManager;
import com.calvabex.analytics.Blueconic;
import com.calvabex.analytics.BlueconicManager;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.database.ContentTable;
import com.calvabex.exoplayer.InlineVideoPlayer;
import com.calvabex.exoplayer.VideoInfo;
import com.calvabex.exoplayer.WhizVideoPlayer;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.DeviceVolumeListener;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.NielsenLibraryInterface;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.util.Objects;

/**
 * Acts as click listener for the image and the fullscreen toggle, as listener for player state
 * (error and completion), and as listener for device volume changes.
 */
public class StoryMediaFragment extends Fragment implements View.OnClickListener, WhizVideoPlayer.VideoPlayerStateListener, DeviceVolumeListener {

    /**
     * Argument keys shared by newInstance and onCreate; a key changed in one place but not the
     * other makes onCreate read defaults.
     */
    private static final String STORY_INDEX = "storyNum";
    private static final String STORY_TITLE = "storyTitle";
    private static final String VIDEO_TITLE = "videoTitle";
    private static final String MEDIA_INDEX = "mediaNum";
    private static final String IMG_URL = "imgUrl";
    private static final String IMG_VIDEO = "isVdo";
    private static final String VDO_URL = "vdoUrl";
    private static final String SECTION_LABEL = "sectionLabel";
    private static final String STORY_URL = "storyURL";
    private static final String IS_SUBSCRIBED = "isSubscribed";

    private int storyNum = 0;
    private int mediaIndex = 0;
    private String storyTitle;
    private String videoTitle;
    private String imgUrl = null;
    private String vdoUrl = null;
    /**
     * Set only in onCreate, and only for a video with a non-empty URL; it stays null when no
     * activity is attached or the section lookup throws.
     */
    private String preRollAdUrl = null;

    /**
     * True only when the argument flag was set and the video URL is non-empty; otherwise the item
     * behaves as an image and a click opens the media viewer.
     */
    private boolean isVideo = false;
    private RelativeLayout rootView;

    private View progressBar;
    private String sectionLabel = "";
    private String storyURL = "";
    private boolean isSubscribed = false;
    private TextView txtCastingStatus;
    /**
     * True while vdoPlayer is attached to the activity's fullscreen container instead of rootView;
     * flipped only by toggleFullScreen.
     */
    private boolean isFullScreen = false;
    /**
     * Built lazily by createPlayer, then reused for later plays; cleared in onDestroyView so a new
     * view tree gets a new player view.
     */
    private PlayerView vdoPlayer = null;
    /**
     * Set to null in onDestroyView; playVideo creates a fresh one if it finds null.
     */
    private InlineVideoPlayer inlineExoPlayer = new InlineVideoPlayer();

    /**
     * Create a new instance of StoryMediaFragment, providing the story and media
     * details as arguments.
     */
    public static StoryMediaFragment newInstance(int storyNum, String storyTitle, String videoTitle, int mediaNum
            , String imgUrl, Boolean isVdo, String videoUrl, String sectionLabel, String storyURL, boolean isSubscribed) {
        // Arguments go through a Bundle rather than fields so that they are restored when the
        // system recreates the fragment.
        StoryMediaFragment f = new StoryMediaFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt(STORY_INDEX, storyNum);
        args.putString(STORY_TITLE, storyTitle);
        args.putString(VIDEO_TITLE, videoTitle);
        args.putInt(MEDIA_INDEX, mediaNum);
        args.putString(IMG_URL, imgUrl);
        args.putBoolean(IMG_VIDEO, isVdo);
        args.putString(VDO_URL, videoUrl);
        args.putString(SECTION_LABEL, sectionLabel);
        args.putString(STORY_URL, storyURL);
        args.putBoolean(IS_SUBSCRIBED, isSubscribed);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            imgUrl = args.getString(IMG_URL);
            storyNum = args.getInt(STORY_INDEX);
            storyTitle = args.getString(STORY_TITLE);
            videoTitle = args.getString(VIDEO_TITLE);
            mediaIndex = args.getInt(MEDIA_INDEX);
            isVideo = args.getBoolean(IMG_VIDEO);
            sectionLabel = args.getString(SECTION_LABEL);
            storyURL = args.getString(STORY_URL);
            // A video flag with an empty URL is downgraded to an image here, so no later code has
            // to check the URL again.
            if (isVideo) {
                vdoUrl = args.getString(VDO_URL);
                if (!TextUtils.isEmpty(vdoUrl)) {
                    preRollAdUrl = getPreRollAdUrl();
                } else {
                    isVideo = false;
                }
            }

            isSubscribed = args.getBoolean(IS_SUBSCRIBED);
        }
        Log.w("AutoPlay", "StoryMediaFragment.onCreate (" + storyNum + ", " + mediaIndex + ", " + vdoUrl);
    }

    /**
     * Returns true only for a subscribed user on WiFi with the videoAutoPlay resource on. After
     * that: if this page is current and the user enabled autoplay, or the hint was never shown and
     * forceAutoPlayArticleVideo is on, it plays. If the hint was shown and autoplay is disabled,
     * it does not. Example: subscribed, WiFi, current page, hint not shown, force off, autoplay
     * disabled, videoAutoPlayDefaultON on gives a prompt and false. Because it calls getResources,
     * it needs an attached fragment.
     */
    private boolean canAutoPlayVideo() {
        // User has not subscribed
        if (!isSubscribed)
            return false;

        // AutoPlay is OFF in run-time config
        if (!getResources().getBoolean(R.bool.videoAutoPlay))
            return false;

        // Video is not on WiFi
        if (!NetworkHelper.isOnWiFi())
            return false;

        // A hint is being shown to opt-in the feature
        boolean forcePlayArticleVideo = false;
        boolean autoPlayHintShown = UserPrefs.isAutoPlayHintShown();
        boolean isCurrentFragment = isCurrentFragment();

        if (isCurrentFragment && !autoPlayHintShown && getResources().getBoolean(R.bool.forceAutoPlayArticleVideo)) {
            forcePlayArticleVideo = true;
        }

        if (isCurrentFragment && (forcePlayArticleVideo || UserPrefs.isAutoPlayEnabled())) {
            return true;
        } else if (!forcePlayArticleVideo && autoPlayHintShown && !UserPrefs.isAutoPlayEnabled()) {
            // User has explicitly opted out on feature
            return false;
        } else if (forcePlayArticleVideo || (autoPlayHintShown && isCurrentFragment)) {
            return true;
        } else if (isCurrentFragment) {
            if (getResources().getBoolean(R.bool.videoAutoPlayDefaultON))
                showAutoPlayPrompt();
        }

        return false;
    }

    /**
     * Builds the opt-in dialog. Yes records ON, enables autoplay and asks the activity to rebuild
     * the media fragments at the current story and media index, so each new fragment runs
     * canAutoPlayVideo again with autoplay on. No records OFF and disables it.
     */
    private void showAutoPlayPrompt() {
        Runnable onYesClickListener = () -> {
            FBAnalytics.setVideoAutoPlayProperty("ON");
            FBAnalytics.logEvent(new FBAnalytics.EventBuilder("VideoAutoPlayOptIn").add(FBAnalytics.Param.CHOICE, "ON")
                    .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                    .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());

            UserPrefs.setAutoPlayEnabled(true);

            StoryViewActivity storyViewActivity = ((StoryViewActivity) getActivity());
            Fragment parentFragment = getParentFragment();
            if (storyViewActivity != null && parentFragment != null) {
                storyViewActivity.reloadMediaFragments(storyViewActivity.getCurrentStoryIndex(),
                        ((StoryDetailFragment) parentFragment).getCurrentMediaIndex());
            }
        };

        Runnable onNoClickListener = () -> {
            FBAnalytics.setVideoAutoPlayProperty("OFF");
            FBAnalytics.logEvent(new FBAnalytics.EventBuilder("VideoAutoPlayOptIn").add(FBAnalytics.Param.CHOICE, "OFF")
                    .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                    .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());
            UserPrefs.setAutoPlayEnabled(false);
        };

        Utils.showDialog(getActivity(), R.string.autoPlayPromptTitle, R.string.autoPlayPrompt, R.string.yes, R.string.no, onYesClickListener, onNoClickListener);
        // Marked as shown right after the dialog opens, not in either button, so the prompt is not
        // repeated even if the dialog is dismissed without an answer.
        UserPrefs.setAutoPlayHintShown(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView must be a RelativeLayout, since createPlayer adds the player with
        // RelativeLayout rules.
        rootView = (RelativeLayout) inflater.inflate(R.layout.story_detail_media_fragment, container, false);

        ImageView imageView = rootView.findViewById(R.id.featureImage);
        imageView.setOnClickListener(this);

        progressBar = rootView.findViewById(R.id.vdoLoading);

        txtCastingStatus = rootView.findViewById(R.id.txtCastingStatus);

        // Glide is bound to the application context, so the load is not tied to this fragment's
        // lifecycle.
        if (!TextUtils.isEmpty(imgUrl))
            Glide.with(MFApp.getContext())
                    .load(imgUrl)
                    .into(imageView);

        // Autoplay can start here during view creation. When it cannot, the play icon is the cue,
        // and clicking the image then goes through handleMediaLaunch.
        if (isVideo) {
            if (canAutoPlayVideo()) {
                playVideo(true);
            } else {
                rootView.findViewById(R.id.playIcon).setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }

    /**
     * Called by the pager when this page becomes visible. A subscribed video page registers itself
     * as the activity's active video fragment; any other page clears that registration. In both
     * cases setInlineVideoPlayer runs afterwards.
     */
    public void onFragmentVisible(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        if (isVideo && isSubscribed) {

            ((StoryViewActivity) activity).setActiveVideoFragment(this);
            ((StoryViewActivity) activity).setInlineVideoPlayer();

            // txtCastingStatus is set in onCreateView, so this path assumes the view already
            // exists.
            txtCastingStatus.setVisibility(View.GONE);

            if (canAutoPlayVideo()) {
                playVideo(true);
            } else if (getParentFragment() != null) {
                // If a player view from an earlier play is still visible and the device is online,
                // the sticky player is shown again. Otherwise it is removed and the play icon
                // shown, so the user can restart playback by hand.
                if (MFApp.isOnline() && vdoPlayer != null && vdoPlayer.getVisibility() == View.VISIBLE) {
                    ((StoryDetailFragment) getParentFragment()).showStickyVideoPlayer();
                    ((StoryViewActivity) activity).setInlineVideoPlayer();
                } else {
                    ((StoryDetailFragment) getParentFragment()).removeStickyVideoPlayer();
                    ((StoryViewActivity) activity).setInlineVideoPlayer();
                    rootView.findViewById(R.id.playIcon).setVisibility(View.VISIBLE);
                }
            }
        } else {
            ((StoryViewActivity) activity).setActiveVideoFragment(null);
            ((StoryViewActivity) activity).setInlineVideoPlayer();
        }
    }

    /**
     * Only pauses, through stopVideo; the player is kept so onStart can resume it later.
     */
    public void onFragmentHidden(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
        if (isVideo) {
            stopVideo();
        }
    }

    /**
     * Inflates the player view at most once per view tree and adds it to rootView, filling and
     * centred. Its fullscreen toggle routes clicks to onClick. Needs rootView, so it can only run
     * after onCreateView.
     */
    private PlayerView createPlayer(Context context) {

        if (vdoPlayer == null) {
            vdoPlayer = (PlayerView) View.inflate(context, R.layout.exo_player_view_whiz, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            vdoPlayer.setLayoutParams(layoutParams);
            rootView.addView(vdoPlayer);
            vdoPlayer.findViewById(R.id.exo_fullscreen_toggle).setOnClickListener(this);
        }

        return vdoPlayer;
    }

    /**
     * True when this fragment's story number and media index equal the activity's current story
     * and the parent's current media index. It returns false while detached or with no parent.
     */
    private boolean isCurrentFragment() {
        FragmentActivity activity = getActivity();
        Fragment parentFragment = getParentFragment();
        if (activity == null || parentFragment == null) return false;
        int storyIndex = ((StoryViewActivity) activity).getCurrentStoryIndex();
        int mediaIndex = ((StoryDetailFragment) parentFragment).getCurrentMediaIndex();

        return storyNum == storyIndex && this.mediaIndex == mediaIndex;

    }

    /**
     * Maps the section's preroll ad URL through PrerollAdProperties to a video ad code. Any
     * exception is logged and null returned, so playback proceeds without an ad tag.
     */
    private String getPreRollAdUrl() {
        try {
            if (getActivity() != null)
                return PrerollAdProperties.forSection(((StoryViewActivity) getActivity())
                        .getSection(storyNum).mPrerollAdUrl).getVideoAdCode();
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }
        return null;
    }

    /**
     * The order matters: the player view must exist before InlineVideoPlayer.create, and the state
     * listener is set before play so errors and completion reach this fragment. The STOP_PIP_MODE
     * broadcast goes out before play starts.
     */
    private void playVideo(boolean isAutoPlayed) {
        if (!isVideo) return;
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        if (inlineExoPlayer == null) inlineExoPlayer = new InlineVideoPlayer();
        vdoPlayer = createPlayer(rootView.getContext());
        vdoPlayer.setVisibility(View.VISIBLE);

        // Raises the loading indicator above the just-added player view so it stays visible while
        // the video buffers.
        progressBar.bringToFront();
        VideoInfo videoInfo = new VideoInfo(vdoUrl, videoTitle);
        videoInfo.setThumbnailUrl(imgUrl);
        videoInfo.setAdTagUrl(preRollAdUrl);
        inlineExoPlayer.create(activity, vdoPlayer, progressBar, videoInfo);
        inlineExoPlayer.setPlayerStateListener(this);

        // Analytics are logged on each call, so every manual play or autoplay counts as a view.
        logVideoAnalytics(isAutoPlayed);

        try {
            TextView txtCastingStatus = rootView.findViewById(R.id.txtCastingStatus);
            inlineExoPlayer.setPlayerUIViews(txtCastingStatus, rootView.findViewById(R.id.playIcon));
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }

        activity.sendBroadcast(new Intent("STOP_PIP_MODE"));
        inlineExoPlayer.play();
        if (getParentFragment() != null) {
            ((StoryDetailFragment) getParentFragment()).showStickyVideoPlayer();
        }
        ((StoryViewActivity) activity).setInlineVideoPlayer();
        ((StoryViewActivity) activity).setActiveVideoFragment(this);
    }

    /**
     * Sends one play to several analytics services. The "method" parameter is "AutoPlay" or
     * "Article" depending on isAutoPlayed. The asset id falls back to an empty string when the
     * story lookup fails. Nielsen metadata is sent only when its library instance exists.
     */
    private void logVideoAnalytics(boolean isAutoPlayed) {
        AnalyticsManager.logPageView(getActivity(), videoTitle, vdoUrl, sectionLabel, "");

        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("VideoPlayed").add(FBAnalytics.Param.CONTENT_URL, vdoUrl)
                .add(FBAnalytics.Param.VIDEO_TITLE, videoTitle)
                .add(FBAnalytics.Param.SECTION_NAME, sectionLabel)
                .add(FBAnalytics.Param.SOURCE_ARTICLE_URL, storyURL).add("method", isAutoPlayed ? "AutoPlay" : "Article")
                .add(FBAnalytics.Param.VIDEO_TYPE, "vod").add(FBAnalytics.Param.VIDEO_GUID, "")
                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform)).build());

        WhizGoogleAnalytics.logScreenView(vdoUrl, sectionLabel, storyURL, null);
        if (BlueconicManager.getInstance() != null) {
            Blueconic.LogCustomEvent("video_view", vdoUrl);
        }
        String assetId = "";
        try {
            if (getActivity() != null)
                assetId = ((StoryViewActivity) getActivity()).getStory().getAssetId();
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }
        if (NielsenLibraryInterface.getInstance() != null) {
            try {
                ContentTable.ContentItem contentItem = (((StoryViewActivity) Objects.requireNonNull(getActivity())).getStory());
                WhizVideoPlayer.setChannelInfo(vdoUrl, sectionLabel);
                WhizVideoPlayer.loadChannelMetaData(contentItem, false, 2, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        WhizGoogleAnalytics.logArticleVideoEvent(isAutoPlayed, vdoUrl, sectionLabel, storyURL, videoTitle, assetId);
    }

    /**
     * Pauses rather than destroys, then drops the sticky player. Exceptions are logged, so a
     * failed pause does not break page switching.
     */
    private void stopVideo() {
        if (inlineExoPlayer != null) {
            try {
                inlineExoPlayer.pauseVideo();
                if (getParentFragment() != null) {
                    ((StoryDetailFragment) getParentFragment()).removeStickyVideoPlayer();
                }
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }
        }
    }

    public int getMediaIndex() {
        return mediaIndex;
    }

    /**
     * Pauses before destroying, then nulls both player references so onStart, onPause and
     * onVolumeUpdate skip them. If pauseVideo or onDestroy throws, inlineExoPlayer keeps its old
     * reference.
     */
    @Override
    public void onDestroyView() {
        if (inlineExoPlayer != null) {
            try {
                inlineExoPlayer.pauseVideo();
                inlineExoPlayer.onDestroy();
                inlineExoPlayer = null;
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }
        }
        vdoPlayer = null;
        super.onDestroyView();
    }

    /**
     * Resumes only on the current page, so off-screen neighbours kept alive by the pager stay
     * paused.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (inlineExoPlayer != null && isCurrentFragment()) {
            inlineExoPlayer.resumeVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (inlineExoPlayer != null) {
            inlineExoPlayer.pauseVideo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (inlineExoPlayer != null) {
            inlineExoPlayer.pauseVideo();
        }
    }

    /**
     * Subscribed video items play only when the network check passes. Subscribed image items open
     * MediaViewerActivity. The media list goes through a static setter on that activity rather
     * than in the Intent. Unsubscribed users get a locked-content dialog instead.
     */
    private void handleMediaLaunch() {
        try {
            final StoryViewActivity activity = ((StoryViewActivity) getActivity());
            if (activity == null) return;

            if (isSubscribed) {
                if (isVideo) {
                    if (NetworkHelper.isNetworkConnected(activity, true)) {
                        playVideo(false);
                    }
                } else {
                    Intent mediaViewIntent;
                    SectionHandler.NewsSection currentSection = activity.getSection(storyNum);
                    mediaViewIntent = new Intent(activity, MediaViewerActivity.class);
                    mediaViewIntent.putExtra("section", currentSection);
                    mediaViewIntent.putExtra("mediaIndex", mediaIndex);
                    mediaViewIntent.putExtra("storyTitle", Utils.stripHTMLTags(storyTitle));
                    mediaViewIntent.putExtra("storyUrl", storyURL);

                    try {
                        if (getParentFragment() != null)
                            MediaViewerActivity.setMediaList(((StoryDetailFragment) getParentFragment()).htmlBuilder.mediaList);
                        startActivity(mediaViewIntent);
                        activity.overridePendingTransition(R.anim.slide_right_to_middle, R.anim.slide_middle_to_left);
                    } catch (Exception e) {
                        Log.w(getClass().getName(), e);
                    }
                }
            } else {
                // Chooses the login flow by AppConfig.getLoginType, ignoring case: whiz and any
                // unknown or empty type open the login page, while piano and auth0 first need a
                // network connection and set MFFragmentActivity.leaveCalled before starting their
                // login.
                Runnable onPositiveClickListener = () -> {
                    if (!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("whiz")) {
                        activity.showLoginPage(false);
                    } else if (!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("piano")) {
                        if (!NetworkHelper.isNetworkConnected(activity, true)) return;
                        MFFragmentActivity.leaveCalled = true;
                        activity.doBrowserLogin();
                    } else if (!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("auth0")) {
                        if (NetworkHelper.isNetworkConnected(activity, true)) {
                            MFFragmentActivity.leaveCalled = true;
                            activity.doAuth0Login();
                        }
                    } else {
                        activity.showLoginPage(false);
                    }
                };
                Utils.showDialog(activity, R.string.locked_content, R.string.locked_content_msg,
                        R.string.login, android.R.string.cancel, onPositiveClickListener, null);
            }
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.featureImage) {
            handleMediaLaunch();
        } else if (view.getId() == R.id.exo_fullscreen_toggle) {
            toggleFullScreen();
        }
    }

    /**
     * The player view is removed from rootView before being passed to the activity because a view
     * can have only one parent. On exit the activity detaches it and it is added back; a failed
     * re-add is only logged. The flag flips after either branch.
     */
    private void toggleFullScreen() {

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        if (isFullScreen) {
            ((StoryViewActivity) activity).exitFullScreen(vdoPlayer);
            try {
                rootView.addView(vdoPlayer);
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }
        } else {
            rootView.removeView(vdoPlayer);
            ((StoryViewActivity) activity).enterFullScreen(vdoPlayer, this);
        }
        isFullScreen = !isFullScreen;
    }

    /**
     * Returns true when back was used to leave fullscreen on the current video page; otherwise
     * false, leaving back handling to the caller.
     */
    public boolean onBackPressed() {
        if (isVideo && isFullScreen && isCurrentFragment()) {
            toggleFullScreen();
            return true;
        }
        return false;
    }

    public void showCastingStatus(String castingStatus, String deviceName) {
        if (castingStatus == null) {
            txtCastingStatus.setVisibility(View.GONE);
        } else {
            txtCastingStatus.setVisibility(View.VISIBLE);
            // The device name is shown; a null status hides the label. bringToFront keeps the
            // label above the player view.
            txtCastingStatus.setText(String.format("Casting on %s", deviceName));
            txtCastingStatus.bringToFront();
        }
    }

    /**
     * Registering on every resume makes this fragment the activity's volume listener whenever it
     * is the one resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((MFFragmentActivity) activity).setDeviceVolumeListener(this);
        }
    }

    /**
     * Leaves fullscreen first so the player view is back in rootView before it is hidden. The
     * player is destroyed but inlineExoPlayer is kept, so the next playVideo calls create on the
     * same instance. The generic error text is chosen only when message is null and the device is
     * online. Example: message "timeout" shows the no-connection text.
     */
    @Override
    public void onPlaybackError(String message) {
        if (isFullScreen) {
            toggleFullScreen();
        }
        inlineExoPlayer.onDestroy();
        vdoPlayer.setVisibility(View.GONE);
        rootView.findViewById(R.id.playIcon).setVisibility(View.VISIBLE);
        String msg = (message == null && MFApp.isOnline()) ? getString(R.string.errVideoError)
                : getString(R.string.err_no_connection);
        Snackbar
                .make(rootView, msg, Snackbar.LENGTH_LONG)
                .setTextColor(Color.RED)
                .show();
    }

    /**
     * Same teardown as an error but without a message: exit fullscreen, destroy the player, hide
     * its view and show the play icon again.
     */
    @Override
    public void onPlaybackComplete() {
        if (isFullScreen) {
            toggleFullScreen();
        }
        inlineExoPlayer.onDestroy();
        vdoPlayer.setVisibility(View.GONE);
        rootView.findViewById(R.id.playIcon).setVisibility(View.VISIBLE);
    }

    /**
     * Any device volume change unmutes the inline player, if one exists.
     */
    @Override
    public void onVolumeUpdate() {
        if (inlineExoPlayer != null) {
            inlineExoPlayer.muteAudio(false);
        }
    }
}
