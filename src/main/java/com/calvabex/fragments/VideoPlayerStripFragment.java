package com.calvabex.fragments;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.transition.Slide;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Rational;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.common.Player;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.adapter.HomePageMoreVideosAdapter;
import com.calvabex.ads.PrerollAdProperties;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.database.ContentTable;
import com.calvabex.database.SectionTable;
import com.calvabex.exoplayer.InlineVideoPlayer;
import com.calvabex.exoplayer.VideoAdsWrapper;
import com.calvabex.exoplayer.VideoInfo;
import com.calvabex.exoplayer.VideoPlayerPiPActivity;
import com.calvabex.exoplayer.WhizVideoPlayer;
import com.calvabex.loginmanager.Subscription;
import com.calvabex.loginmanager.SubscriptionManager;
import com.calvabex.mflib_common.R;
import com.calvabex.model.HomeSectionModel;
import com.calvabex.model.LiveTVSection;
import com.calvabex.model.SectionContentViewModel;
import com.calvabex.presenter.DeviceVolumeListener;
import com.calvabex.presenter.FullPageStateChangeListener;
import com.calvabex.presenter.ZeamLocationDialogListener;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.Constants;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.NielsenLibraryInterface;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * VideoPlayerStripFragment/Miniplayer with autoplay capability for the home page.
 */
public class VideoPlayerStripFragment extends Fragment implements Observer, View.OnClickListener, HomePageMoreVideosAdapter.OnVideoSelectionChangedListener, WhizVideoPlayer.VideoPlayerStateListener, WhizVideoPlayer.WhizVideoPlayerCallback, VideoAdsWrapper.AdEventListener, DeviceVolumeListener {

    /**
     * Action of the broadcasts fired by the PiP RemoteAction buttons built in setPipActions and
     * matched by the receiver registered in onPictureInPictureModeChanged; one of the CONTROL_TYPE
     * values below travels in EXTRA_CONTROL_TYPE to pick play, pause, rewind or forward.
     */
    private final static String ACTION_MEDIA_CONTROL = "media_control";
    private final static int CONTROL_TYPE_PLAY = 1;
    private final static int CONTROL_TYPE_PAUSE = 2;
    private final static int CONTROL_TYPE_REWIND = 3;
    private final static int CONTROL_TYPE_FORWARD = 4;
    private static final String EXTRA_CONTROL_TYPE = "control_type";
    /**
     * Static, so it is shared by every instance and outlives any one fragment. Entries are keyed
     * by the listener's class name, which allows at most one listener per class, and all of them
     * are notified when the close button removes the strip.
     */
    public static final ArrayMap<String, VideoPlayerCloseListener> videoPlayerCloseListener = new ArrayMap<>();
    private View rootView;
    /**
     * Inflated once by createPlayer and reused by every InlineVideoPlayer built later; it moves
     * between playerLayout and the activity's full-screen container and back.
     */
    private PlayerView vdoPlayer = null;

    private ImageView moreButton;
    private ImageView featureImage;
    private View titleLayout;
    private TextView tvVideoCaption;
    private View adUiControls;
    private ConstraintLayout playerLayout;
    private PopupWindow moreVideosPopupMenu = null;
    /**
     * Replaced by a new instance on each playVideo that gets past its checks, and set to null by
     * resetPlayer and onDestroy, so callers check it for null first.
     */
    private InlineVideoPlayer inlineExoPlayer = new InlineVideoPlayer();
    private boolean isFullScreen = false;
    /**
     * Set when system PiP had to force full screen; on leaving PiP the strip goes back to its
     * small layout and the flag is cleared.
     */
    private boolean isFullScreenResetNeeded = false;
    private ArrayList<ContentTable.ContentItem> contentList = null;
    /**
     * -1 means nothing has been selected yet; onClick and onRefreshLiveTvSectionAndPlayVideo fall
     * back to index 0 in that case.
     */
    private int currentlyPlayingVideoIndex = -1;
    private VideoInfo currentlyPlayingVideo;
    /**
     * True while the player is lent to VideoPlayerPiPActivity; pause paths skip pausing while the
     * application object still holds the player, and both end receivers clear the flag.
     */
    private boolean isPiPButtonHit = false;
    /**
     * Set from the STILL_IN_PIP extra of the end broadcast; resumeVideo treats it like an explicit
     * resume and skips prepare.
     */
    private boolean isRunningInPiPMode = false;
    /**
     * Mirrors the activity's system PiP state as reported to onPictureInPictureModeChanged.
     */
    private boolean isInPictureInPicture = false;
    /**
     * Set when system PiP ends while the player is not set to play, so the next onResume skips one
     * automatic resume and then clears it.
     */
    private boolean isPiPExited = false;
    /**
     * Stays false until the user touches a control; minimizeVideoPlayer returns early while it is
     * false, so muted autoplay on its own does not enter PiP.
     */
    private boolean enablePiPMode = false;
    /**
     * Set by onAdStart and cleared by onAdEnd and onNewVideoSelected; while it is true the PiP
     * action buttons are cleared and the small controller is hidden.
     */
    private boolean isAdOngoing = false;
    /**
     * Set when playVideo asks for a section refresh instead of playing;
     * onRefreshLiveTvSectionAndPlayVideo then plays even if the current item is still in the
     * refreshed list.
     */
    private boolean isPlayVideoDeferred = false;
    private BroadcastReceiver mReceiver;
    /**
     * A single builder reused for every PiP params update, so the aspect ratio and source hint set
     * in minimizeVideoPlayer carry over into later setActions calls.
     */
    private final PictureInPictureParams.Builder mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
    /**
     * Filled by the layout listener below with exoPlayerView's on-screen bounds, and passed as the
     * PiP source hint so the system animation starts from where the video is drawn.
     */
    private final Rect sourceRectHint = new Rect();
    private OnBackPressedCallback onBackPressedCallback;
    private BroadcastReceiver pipEndReceiver;
    private BroadcastReceiver pipActivityEndReceiver;
    private SectionContentViewModel viewModel;
    /**
     * Runs on every layout of exoPlayerView and pushes fresh params with the current bounds to the
     * activity. It builds its own builder holding only the hint and seamless resize, so it leaves
     * the shared builder's buttons untouched.
     */
    private final View.OnLayoutChangeListener mOnLayoutChangeListener = (v,
                                                                         left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        try {
            if (this.exoPlayerView != null && getActivity() != null) {
                this.exoPlayerView.getGlobalVisibleRect(sourceRectHint);
                PictureInPictureParams.Builder pipBuilder = new PictureInPictureParams.Builder();
                pipBuilder.setSourceRectHint(sourceRectHint);
                // Set seamless resize enabled for Android 12 (API level 31) and above
                if (android.os.Build.VERSION.SDK_INT >= 31) {
                    pipBuilder.setSeamlessResizeEnabled(true);
                }
                getActivity().setPictureInPictureParams(pipBuilder.build());
            }
        } catch (Exception e) {
            // Any failure here is only logged, so a layout pass never throws out of the listener.
            Log.w(getClass().getName(), e);
        }
    };
    /**
     * While true, onResume leaves playback as it is instead of resuming it.
     */
    private boolean isPauseDueToChildFragmentTransaction = false;
    private HomePageMoreVideosAdapter homePageMoreVideosAdapter;
    /**
     * Starts true so autoplay is silent. Before the old player is released, its muted state is
     * copied here so a new player keeps the user's choice.
     */
    private boolean isMute = true;
    private ImageButton btnMute;
    private View adUiContainer;
    private ImageButton btnPlayPauseAd;
    /**
     * Its mParserType selects the ZEAM path. playVideo and resumeVideo read it directly, so it
     * must be supplied through the three-argument constructor before playback starts.
     */
    private SectionHandler.NewsSection liveTVSection;
    /**
     * The my_player child inside vdoPlayer; it is used only to measure bounds for the PiP source
     * hint.
     */
    private PlayerView exoPlayerView;
    private boolean isPlayerAdded = false;
    private ZeamLocationDialogListener zeamLocationDialogListener;

    /**
     * Leaves contentList null, so setupVideoPlayer returns early and no player is built.
     */
    public VideoPlayerStripFragment() {

    }

    /**
     * Keeps the given list reference as it is; later refreshes replace it with the list from the
     * view model.
     */
    public VideoPlayerStripFragment(ArrayList<ContentTable.ContentItem> list, SectionHandler.NewsSection liveTVSection, ZeamLocationDialogListener zeamLocationDialogListener) {
        contentList = list;
        this.liveTVSection = liveTVSection;
        this.zeamLocationDialogListener = zeamLocationDialogListener;
    }

    /**
     * Read by onResume to hold playback while a child fragment transaction is under way.
     */
    public void setPauseDueToChildFragmentTransaction(boolean pauseDueToChildFragmentTransaction) {
        this.isPauseDueToChildFragmentTransaction = pauseDueToChildFragmentTransaction;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast at attach time if the host lacks the required listener interface.
        Log.d(getClass().getSimpleName(), "onAttach=>" + context.toString());
        if (!(context instanceof FullPageStateChangeListener)) {
            throw new RuntimeException(context.toString() + " must implement FullPageStateChangeListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The observers below use the activity as lifecycle owner, so they stay registered for as
        // long as the activity lives, not just this view.
        rootView = inflater.inflate(R.layout.video_player_strip, container, false);

        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(SectionContentViewModel.class);
            viewModel.isSectionRefreshing().observe(getActivity(), isRefreshing -> {
                // Shows the spinner only while a ZEAM section refreshes; index -1 means no item is
                // checked for a location error.
                if (liveTVSection != null && isRefreshing && liveTVSection.mParserType.equals(Constants.ZEAM)) {
                    showProgressbar(true, -1);
                }
            });
            viewModel.observeSectionContent().observe(getActivity(), sectionContentModel -> {
                // Ignores non-ZEAM sections, models that carry neither section nor list, and
                // models for other sections; only a non-empty list for this section leads to a
                // refresh-and-play.
                if (liveTVSection != null && !liveTVSection.mParserType.equals(Constants.ZEAM)) {
                    return;
                }
                if (sectionContentModel.section == null && sectionContentModel.contentList == null) {
                    return;
                }

                if (sectionContentModel.section != null && sectionContentModel.section.equals(liveTVSection)) {
                    if (sectionContentModel.contentList != null && !sectionContentModel.contentList.isEmpty()) {
                        onRefreshLiveTvSectionAndPlayVideo(sectionContentModel);
                    }
                }
            });

        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(getClass().getSimpleName(), "onViewCreated(): " + view.getId());
        // setupVideoPlayer may already start item 0, and the resumeVideo call below returns at
        // once if no player object is ready yet.
        setupVideoPlayer();
        setLayoutWeights();
        // The cast means the host must be a SectionFrontActivity.
        if (getActivity() != null && !((SectionFrontActivity) getActivity()).isSectionFrontLoaded()) {
            resumeVideo(false);
         }
    }

    @Override
    public void onDestroy() {
        // Releases the player, then unregisters each receiver inside its own try, because
        // unregisterReceiver throws for a receiver that was never registered or is already
        // removed; one failure does not skip the rest.
        super.onDestroy();

        Log.d(getClass().getSimpleName(), getClass().getSimpleName() + "::onDestroy()");
        if (inlineExoPlayer != null) {
            try {
                inlineExoPlayer.pauseVideo();

                inlineExoPlayer.onDestroy();

                // Nulling the field makes later callbacks see that no player exists.
                inlineExoPlayer = null;
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }
        }
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(pipEndReceiver);
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }
            try {
                getActivity().unregisterReceiver(mReceiver);
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }
            // Unregister the BroadcastReceiver here
            try {
                getActivity().unregisterReceiver(pipActivityEndReceiver);
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }
        }
        HomeSectionModel.destroy();
    }


    /**
     * Shows the title, more button and ad controls of the player strip.
     */

    private void setFullScreenModeViewsVisibility() {
        // Views are looked up only once setupVideoPlayer gets past its guards; before then there
        // is nothing to show.
        if (playerLayout == null) {
            return;
        }
        titleLayout.setVisibility(View.VISIBLE);

        // The more button is shown only when there are at least two items to choose from.
        if (moreButton != null && contentList != null && contentList.size() > 1) {
            moreButton.setVisibility(View.VISIBLE);
        }
        adUiControls.setVisibility(View.VISIBLE);
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    private void setupVideoPlayer() {
        // playerLayout being non-null marks setup as done, which makes repeated calls from
        // update() harmless.
        if (playerLayout != null) {
            return;
        }
        Log.d("", getClass().getSimpleName() + "::setupVideoPlayer: start...");
        // With no content the views stay untouched; update() retries later once content arrives.
        if (contentList == null || contentList.isEmpty()) {
            return;
        }
        adUiContainer = rootView.findViewById(R.id.adUiContainer);
        // get referrences
        playerLayout = rootView.findViewById(R.id.playerLayout);
        playerLayout.setVisibility(View.VISIBLE);
        if (MFApp.isPhone()) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // getFraction with base 1 returns the raw fraction, so a fraction of 0.9 on a 1080 px
            // wide screen gives 972 px.
            playerLayout.getLayoutParams().width = (int) (displayMetrics.widthPixels * getResources().getFraction(R.fraction.video_player_width, 1, 1));
         }
        titleLayout = rootView.findViewById(R.id.titleLayout);
        titleLayout.setVisibility(View.VISIBLE);
        moreButton = rootView.findViewById(R.id.btnMore);
        featureImage = rootView.findViewById(R.id.featureImage);
        tvVideoCaption = rootView.findViewById(R.id.tvVideoCaption);
        adUiControls = rootView.findViewById(R.id.adUiControls);
         btnMute = rootView.findViewById(R.id.btnMute);
         // Unmuting is refused with a snackbar while the device volume is muted; muting is always
         // allowed. Every tap also enables PiP.
         btnMute.setOnClickListener(view -> {
            enablePiPMode = true;
            if (isMute && Utils.isSystemVolumeMuted()) {
                UIUtils.showSnackbarWithAutoDismiss(vdoPlayer, getString(R.string.errDeviceMuted));
                return;
            }
             isMute = !isMute;

             btnMute.setImageResource(isMute ? R.drawable.baseline_volume_off : R.drawable.baseline_volume_on);
            inlineExoPlayer.muteAudio(isMute);
        });

        btnPlayPauseAd = rootView.findViewById(R.id.btnPlayPauseAd);
        // Toggles on whether the player is currently playing; a pause marks the player as paused
        // by the user, which resumeVideo and onResume take into account.
        btnPlayPauseAd.setOnClickListener(v -> {
            enablePiPMode = true;
            WhizVideoPlayer whizVideoPlayer = inlineExoPlayer.getWhizVideoPlayer();
            if (whizVideoPlayer != null && whizVideoPlayer.getPlayerView().getPlayer() != null
                    && whizVideoPlayer.getPlayerView().getPlayer().isPlaying()) {
                inlineExoPlayer.pauseVideo();
                whizVideoPlayer.setPausedByUser(true);
                whizVideoPlayer.getPlayerView().hideController();
                updatePlayPauseAdButton(R.drawable.ic_play_circle_outline);
            } else {
                inlineExoPlayer.resumeVideo();
                updatePlayPauseAdButton(R.drawable.ic_pause_circle_outline);
            }
        });

        // setup listeners
        moreButton.setOnClickListener(this::showMoreVideosPopup);

        // close button
        if (getResources().getBoolean(R.bool.miniVideoPlayerCloseButtonVisibility)) {
            // Notifies every registered close listener, removes the fragment with
            // commitAllowingStateLoss so it works after the state is saved, then calls onDestroy
            // directly to release the player and receivers at once.
            ImageButton imgBtnClose = rootView.findViewById(R.id.imgBtnClose);
            imgBtnClose.setVisibility(View.VISIBLE);
            imgBtnClose.setOnClickListener(view -> {
                videoPlayerCloseListener.forEach((key, value) -> value.onVideoPlayerClosed());
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                onDestroy();
            });
        }

        // play button
        rootView.findViewById(R.id.playIcon).setOnClickListener(this);

        // update views according to mode and device type
        setFullScreenModeViewsVisibility();

        // With this flag, the first item's title and image are shown without playing and the sound
        // starts unmuted; otherwise item 0 plays at once.
        if (getResources().getBoolean(R.bool.super_home_video_pause_and_unmute)) {
            ContentTable.ContentItem cItem = contentList.get(0);
            tvVideoCaption.setText(cItem.getTitle());
            Glide
                    .with(MFApp.getContext())
                    .load(cItem.getIconPath())
                    .into(featureImage);
            isMute = false;
            adUiControls.setVisibility(View.GONE);
        } else {
            onNewVideoSelected(0);
        }
    }

    /**
     * Show more button/icon on the main page according to the content.
     *
     * @param contentList list of latest videos
     */
    private void handleMoreButtonVisibility(ArrayList<ContentTable.ContentItem> contentList) {
        // Returns quietly before setup or after detach; the visibility change goes through
        // runOnUiThread, which runs at once when already on the main thread.
        if (moreButton == null || getActivity() == null) {
            return;
        } else {
            getActivity().runOnUiThread(() -> {
                if (!MFApp.isPhone()) {
                    // Tablets get a 10 px top padding, in raw pixels rather than dp.
                    moreButton.setPadding(0, 10, 0, 0);
                }
                if (contentList != null && contentList.size() > 1) {
                    moreButton.setVisibility(View.VISIBLE);
                } else {
                    moreButton.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * This method is used to show more videos popup menu
     *
     * @param view
     */
    private void showMoreVideosPopup(View view) {
        // A new adapter is built on each open, given the current index to mark; picking an item
        // comes back through onNewVideoSelected.
        enablePiPMode = true;
        // The button is tinted gray while the popup is open, and the dismiss listener restores its
        // blue.
        moreButton.setColorFilter(ContextCompat.getColor(moreButton.getContext(), R.color.light_gray));

        View popupView = View.inflate(view.getContext(), R.layout.homepage_more_videos_popup, null);
        RecyclerView recyclerView = popupView.findViewById(R.id.homePageMoreVideosList);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        homePageMoreVideosAdapter = new HomePageMoreVideosAdapter(view.getContext(), currentlyPlayingVideoIndex, contentList, this);
        recyclerView.setAdapter(homePageMoreVideosAdapter);

        // Get the screen height
        final int screenHeight = UIUtils.getScreenHeight(getActivity());

        // decide height for the popup
        float morePopupHeight;

        // Resources.getFloat(int) only exists from API 29, so older releases read the same dimen
        // through a TypedValue.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            morePopupHeight = getResources().getFloat(R.dimen.morePopupHeight);
         } else {
            TypedValue outValue = new TypedValue();
            getResources().getValue(R.dimen.morePopupHeight, outValue, true);
            morePopupHeight = outValue.getFloat();
        }
        // The dimen is a fraction of the screen height; for example, 0.5 on a 2000 px screen gives
        // a 1000 px popup.
        int popupHeight = (int) (morePopupHeight * screenHeight);

        // Created focusable, so outside touches and back dismiss the popup.
        moreVideosPopupMenu = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, popupHeight, true);

        // scroll to currently playing video
        try {
            // Wrapped so a failed scroll, for example before anything is selected, does not stop
            // the popup from opening.
            recyclerView.scrollToPosition(currentlyPlayingVideoIndex);
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }

        moreVideosPopupMenu.setAnimationStyle(R.anim.splash_animation);
        moreVideosPopupMenu.setEnterTransition(new Slide(Gravity.TOP));
        moreVideosPopupMenu.setExitTransition(new Slide(Gravity.TOP));

        // show popup below the more button
        moreVideosPopupMenu.showAsDropDown(view);
        moreVideosPopupMenu.setOnDismissListener(() -> moreButton.setColorFilter(ContextCompat.getColor(moreButton.getContext(), R.color.more_button_blue_color)));

    }

    /**
     * Shows a warning when offline but carries on. It updates caption and image, stops on
     * subscription or ZEAM location checks, can defer to a ZEAM section refresh, then tears down
     * the old player, builds a new one on the shared PlayerView, plays and logs analytics. Any
     * exception, such as an index outside contentList, is only logged.
     */
    public void playVideo(int index) {
        if (!MFApp.isOnline() && getActivity() != null) {
            UIUtils.showSnackbarWithDismissAction(getActivity().findViewById(android.R.id.content), getString(R.string.no_internet_text));
        }
        // Reselecting the current item is ignored unless the section is ZEAM, which replays at the
        // same index after a refresh, or unless resetPlayer cleared currentlyPlayingVideo.
        if (index == currentlyPlayingVideoIndex && !liveTVSection.mParserType.equals(Constants.ZEAM) && currentlyPlayingVideo != null) {
            return;
        }
        try {

            final ContentTable.ContentItem currentlyPlayingVideoItem = contentList.get(index);

            handleMoreButtonVisibility(contentList);
            try {
                Glide
                        .with(MFApp.getContext())
                        .load(currentlyPlayingVideoItem.getIconPath())
                        .into(featureImage);
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }

            tvVideoCaption.setText(currentlyPlayingVideoItem.getTitle());

            // The index moves before the checks below, so even an item that is then blocked
            // becomes the current selection.
            currentlyPlayingVideoIndex = index;

            // check if subscription is authorised
            if (Subscription.getStatus(getActivity(), contentList.get(currentlyPlayingVideoIndex)) != 2) {
                // hide video surface area
                rootView.findViewById(R.id.adUiControls).setVisibility(View.GONE);
                // Reached for any subscription status other than 2: the old player is released and
                // the surface hidden, while the new item's title and image stay visible.
                resetPlayer();
                return;
            }

            // Created only once; createPlayer also attaches it to playerLayout.
            if (vdoPlayer == null) {
                vdoPlayer = createPlayer(rootView.getContext());
            }

            vdoPlayer.setVisibility(View.VISIBLE);
            // The controller stays off until onTrackChanged reports non-ad content.
            vdoPlayer.setUseController(false);

            // Create VideoInfo
            currentlyPlayingVideo = new VideoInfo(currentlyPlayingVideoItem.getUri(), currentlyPlayingVideoItem.getTitle());
            // DAI keys are copied from the item; an empty asset key is what lets the preroll tag
            // below apply.
            currentlyPlayingVideo.setApiKey(currentlyPlayingVideoItem.getDaiApikey());
            currentlyPlayingVideo.setAssetKey(currentlyPlayingVideoItem.getDaiAssetKey());
            currentlyPlayingVideo.setThumbnailUrl(currentlyPlayingVideoItem.getIconPath());
            currentlyPlayingVideo.setVideoGroup(currentlyPlayingVideoItem.getVideoGroup());
            if (liveTVSection.mParserType.equals(Constants.ZEAM) ){
                // An out-of-location item shows the error layout and releases the player. The
                // retry button asks the listener for location permission with this section and
                // index, so the same item can be retried.
                if (currentlyPlayingVideoItem.getGeoFlag() == Constants.GEO_OUT_LOCATION) {
                    rootView.findViewById(R.id.errorLayout).setVisibility(View.VISIBLE);
                    if (inlineExoPlayer != null) {
                        inlineExoPlayer.pauseVideo();
                        inlineExoPlayer.onDestroy();
                    }
                    rootView.findViewById(R.id.errorButton).setOnClickListener(view -> {
                        if (MFApp.isOnline()) {
                            zeamLocationDialogListener.requestLocationPermission(liveTVSection, true, index);
                        } else {
                            UIUtils.showSnackbarWithDismissAction(rootView, getString(R.string.err_no_connection));
                        }
                    });
                    return;
                }
                // When the section is stale, a refresh is started and playback is deferred; the
                // content observer later calls onRefreshLiveTvSectionAndPlayVideo, which calls
                // playVideo again.
                if (SectionTable.getInstance().isUpdateNeeded(liveTVSection)) {
                    viewModel.setIsSectionRefreshing(true);
                    isPlayVideoDeferred = true;
                    viewModel.updateSectionContent(liveTVSection, null, index);
                    return;
                }
            }
            // Hides any error left by an earlier out-of-location item.
            rootView.findViewById(R.id.errorLayout).setVisibility(View.GONE);

            // A preroll ad is added only when the item has no DAI asset key and the section has
            // preroll properties.
            PrerollAdProperties properties = PrerollAdProperties.forSection(this.liveTVSection.mPrerollAdUrl);
            if (TextUtils.isEmpty(currentlyPlayingVideoItem.getDaiAssetKey()) && properties != null) {
                currentlyPlayingVideo.setAdTagUrl(properties.getVideoAdCode());
            }

            if (inlineExoPlayer != null) {
                // The old player's muted state is read before teardown, and teardown is wrapped so
                // a half-built player cannot block its replacement.
                try {
                    // Save the mIsMute state before nullifying inlineExoPlayer
                    isMute = inlineExoPlayer.getWhizVideoPlayer().isMuted();
                    inlineExoPlayer.pauseVideo();
                    inlineExoPlayer.onDestroy();
                } catch (Exception e) {
                    Log.w(getClass().getName(), e);
                }
                inlineExoPlayer = null;
            }

            // create binds the new player to the shared PlayerView, the ad container and this ad
            // listener.
            inlineExoPlayer = new InlineVideoPlayer();
            vdoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

            inlineExoPlayer.create(getActivity(), vdoPlayer, null, currentlyPlayingVideo,
                    playerLayout.findViewById(R.id.adUiContainer),
                    this);
             // Set the mIsMute state before calling play
            inlineExoPlayer.setAutoPlayMute(isMute);
            inlineExoPlayer.setWhizVideoPlayerCallback(this);
            // The mute icon is set to match the state handed to the new player.
            btnMute.setImageResource(isMute ? R.drawable.baseline_volume_off : R.drawable.baseline_volume_on);
            updatePlayPauseAdButton(R.drawable.ic_pause_circle_outline);

            // Routes playback state and isPlaying changes back to this fragment's listener
            // methods.
            inlineExoPlayer.setPlayerStateListener(this);

            try {
                inlineExoPlayer.setPlayerUIViews(rootView.findViewById(R.id.txtCastingStatus), rootView.findViewById(R.id.playIcon));
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }
            // Seeking to the live position is enabled only in full screen.
            if (isVideoPlayerNotNull()) {
                inlineExoPlayer.getWhizVideoPlayer().enableSeekToLivePosition(isFullScreen);
            }

            // Offline, the player is built but not started, and the surface is hidden; a tap on
            // the play icon tries again.
            if (MFApp.isOnline()) {
                inlineExoPlayer.play();
            } else {
                // hide video surface area
                rootView.findViewById(R.id.adUiControls).setVisibility(View.GONE);
                vdoPlayer.setVisibility(View.GONE);

            }

            // Analytics are logged only when the item's section is known and has a label; Nielsen
            // metadata is loaded only when that library has an instance.
            SectionHandler.NewsSection section = SectionHandler.getSection(currentlyPlayingVideoItem.getSectionID());
            if (section != null && section.mLabel != null) {
                FBAnalytics.logEvent(
                        new FBAnalytics.EventBuilder("VideoPlayed")
                                .add(FBAnalytics.Param.CONTENT_URL, currentlyPlayingVideoItem.getUri())
                                .add(FBAnalytics.Param.VIDEO_TITLE, currentlyPlayingVideoItem.getTitle())
                                .add(FBAnalytics.Param.SECTION_NAME, section.mLabel)
                                .add(FBAnalytics.Param.SOURCE_ARTICLE_URL, "")
                                .add("method", "Home Page")
                                .add(FBAnalytics.Param.VIDEO_TYPE, currentlyPlayingVideoItem.getVideoGroup())
                                .add(FBAnalytics.Param.VIDEO_GUID, currentlyPlayingVideoItem.getAssetId())
                                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                                .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
                                .build()
                );
                if (NielsenLibraryInterface.getInstance() != null) {
                    WhizVideoPlayer.setChannelInfo(currentlyPlayingVideoItem.getUri(), section.mLabel);
                    WhizVideoPlayer.loadChannelMetaData(currentlyPlayingVideoItem, true, 2, true);
                }

            }
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }

    }

    /*
     * Resets the player by nullifying related props and properties
     * */
    private void resetPlayer() {
        // Does nothing unless both a video and a player exist. It keeps the mute state, then nulls
        // both fields, so a later playVideo for the same index is not skipped as a repeat.
        if (currentlyPlayingVideo == null || inlineExoPlayer == null) {
            return;
        }

        try {
            // Save the mIsMute state before nullifying inlineExoPlayer
            isMute = inlineExoPlayer.getWhizVideoPlayer().isMuted();
            inlineExoPlayer.pauseVideo();
            inlineExoPlayer.onDestroy();
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }
        inlineExoPlayer = null;
        currentlyPlayingVideo = null;
        // hide video surface area
        vdoPlayer.setVisibility(View.GONE);
    }

    private void checkSubscription(int index) {
        // Starts validation; the observer does nothing, so the result is not acted on here and the
        // user taps play again afterwards.
        SubscriptionManager.getInstance().validateSubscription(getActivity(), contentList.get(index))
                .addObserver((o, arg) -> {
                });
    }

    public void enterFullScreen() {
        // Needs vdoPlayer, currentlyPlayingVideo and inlineExoPlayer to be set, since they are
        // used without checks. It registers a back callback, enlarges the controls and moves the
        // PlayerView and ad container into the activity's full-screen container.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Register the OnBackPressedCallback
        if (onBackPressedCallback != null) {
            // Removing the earlier callback stops duplicates from stacking up on repeated entry.
            onBackPressedCallback.remove();
        }
        // exitFullScreen only disables this callback; the next entry removes it and registers a
        // fresh one.
        onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Handle back press here
                exitFullScreen();
                Log.d("MF", "MyHomeSectionAdapter::handleOnBackPressed() OnBackPressedCallback removed");

            }
        };
        activity.getOnBackPressedDispatcher().addCallback(activity, onBackPressedCallback);
        Log.d("MF", "MyHomeSectionAdapter::onClick() OnBackPressedCallback added");
        if (onBackPressedCallback != null) {
            onBackPressedCallback.setEnabled(true);
        }
        controllerVisibilityUpdate(View.VISIBLE);
        // Switches the controller to the larger full-screen sizes; exitFullScreen restores the
        // small ones.
        setControllerSizeForSmallPlayer(getResources().getDimensionPixelSize(R.dimen.exo_controller_height), getResources().getDimensionPixelSize(R.dimen.exo_seek_button_size_myhome), getResources().getDimensionPixelSize(R.dimen.exo_play_button_size_myhome));

        TextView videocaption = vdoPlayer.findViewById(R.id.tvVideoCaption);
        videocaption.setText(currentlyPlayingVideo.getVideoTitle());

        //PiP button
        vdoPlayer.findViewById(R.id.exo_pip).setOnClickListener(view -> {
            enablePiPMode = true;
            if (vdoPlayer != null) {
                playVideoInVideoPlayerActivityWithPiP();
                exitFullScreen();
            }
        });

        //full screen button
        vdoPlayer.findViewById(R.id.exo_fullscreen_toggle).setOnClickListener(view -> {
            enablePiPMode = true;
            if (vdoPlayer != null) {
                if (isFullScreen) {
                    exitFullScreen();
                } else {
                    enterFullScreen();
                }
            }
        });


        ((SectionFrontActivity) getActivity()).hideHeader(true);
        // A view can have only one parent, and addView throws if it already has one, so both views
        // leave the strip before the activity adopts them.
        playerLayout.removeView(vdoPlayer);
        playerLayout.removeView(adUiContainer);
        // FIT letterboxes the video in full screen; the strip uses FILL.
        vdoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        ((SectionFrontActivity) getActivity()).enterFullScreenVideoPlayerStrip(vdoPlayer, this, adUiContainer);
        vdoPlayer.findViewById(R.id.back).setOnClickListener(view -> {
            enablePiPMode = true;
            if (isFullScreen) {
                exitFullScreen();
            }
        });

        // On tablets in landscape the system UI is hidden here; afterwards onConfigurationChanged
        // handles later rotations.
        if (!MFApp.isPhone()) {
            // hide system ui for landscape mode
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Utils.hideSystemUI(getActivity());
            }
        }
        isFullScreen = true;
        // Enables live seeking and binds the captions button, now that isFullScreen is true.
        inlineExoPlayer.getWhizVideoPlayer().enableSeekToLivePosition(isFullScreen);
        inlineExoPlayer.getWhizVideoPlayer().setCCButton(vdoPlayer.findViewById(R.id.caption));
    }

    public void exitFullScreen() {
        // Reverses enterFullScreen in order: shows the system UI, disables the back callback,
        // restores small controls, lets the activity release the views, then puts them back in the
        // strip.
        if (getActivity() == null) {
            return;
        }
        Utils.showSystemUI(getActivity());
        if (onBackPressedCallback != null) {
            onBackPressedCallback.setEnabled(false); // This disables the callback.

        }
        controllerVisibilityUpdate(View.GONE);
        setControllerSizeForSmallPlayer(getResources().getDimensionPixelSize(R.dimen.small_exo_controller_height), getResources().getDimensionPixelSize(R.dimen.mini_video_player_controller_button_size), getResources().getDimensionPixelSize(R.dimen.mini_video_player_controller_button_size));
        ((SectionFrontActivity) getActivity()).exitFullScreenVideoPlayerStrip(vdoPlayer, adUiContainer);
        vdoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        // addView throws if a view still has a parent, so a failure is logged and does not stop
        // the state from resetting.
        try {
            playerLayout.addView(vdoPlayer);
            playerLayout.addView(adUiContainer);
        } catch (Exception e) {
            Log.w(getClass().getSimpleName(), e);
        }
        isFullScreen = false;
        inlineExoPlayer.getWhizVideoPlayer().enableSeekToLivePosition(isFullScreen);
        inlineExoPlayer.getWhizVideoPlayer().setCCButton(null);
        ((SectionFrontActivity) getActivity()).showHeader();
    }

    /**
     * While the PiP activity holds the player (the PiP flag is set and the application object
     * still has a player), it is not paused, so it keeps playing there. A player caught buffering
     * is stopped to halt loading, and the icon is updated in every case.
     */
    public void pauseVideo() {
        try {
            if (inlineExoPlayer != null && getActivity() != null) {
                if (!isPiPButtonHit || ((MFApp) getActivity().getApplication()).getInlineVideoPlayer() == null) {
                    inlineExoPlayer.pauseVideo();
                    if (inlineExoPlayer.getWhizVideoPlayer().getPlayer().getPlaybackState() == Player.STATE_BUFFERING) {
                        inlineExoPlayer.getWhizVideoPlayer().getPlayer().stop();
                    }
                }
                updatePlayPauseAdButton(R.drawable.ic_play_circle_outline);
            }
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }
    }

    public void resumeVideo(boolean isResume) {
        if (inlineExoPlayer == null || inlineExoPlayer.getWhizVideoPlayer() == null || inlineExoPlayer.getWhizVideoPlayer().getPlayer() == null) {
            return;
        }

        // Nielsen tracking always uses the first list item, not the current one. The play-head
        // timer starts 1000 ms later, after checking again that the library, the player and its
        // state still allow it.
        if (NielsenLibraryInterface.getInstance() != null && contentList != null && contentList.get(0) != null) {
            WhizVideoPlayer.setChannelInfo(contentList.get(0).getUri(), liveTVSection.mLabel);
            WhizVideoPlayer.loadChannelMetaData(contentList.get(0), true, 2, true);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (NielsenLibraryInterface.getInstance() == null) {
                    return;
                }

                if (WhizVideoPlayer.isDAISFPlaying) {
                    NielsenLibraryInterface.getInstance().startDAISFPlayHeadTimer();

                    return;
                }
                if (inlineExoPlayer == null || inlineExoPlayer.getWhizVideoPlayer() == null || inlineExoPlayer.getWhizVideoPlayer().getPlayer() == null || inlineExoPlayer.getWhizVideoPlayer().isPausedByUser()) {
                    return;
                }
                NielsenLibraryInterface.getInstance().startPlayHeadTimer(inlineExoPlayer.getWhizVideoPlayer().getPlayer(),true);
            }, 1000);
        }


        // Explicit resumes and the PiP-running state resume without prepare when a player or live
        // stream exists and the user did not pause. A user pause stays in force; otherwise prepare
        // runs first so a player stopped while buffering can start again.
        if ((isResume || isRunningInPiPMode()) &&
                (inlineExoPlayer.getWhizVideoPlayer().isPlayingLiveVideo() || inlineExoPlayer.getWhizVideoPlayer().hasPlayer())
                && !inlineExoPlayer.getWhizVideoPlayer().isPausedByUser()) {

            // In PiP mode, just resume the video without preparing again
            inlineExoPlayer.resumeVideo();
            return;
        } else if (inlineExoPlayer.getWhizVideoPlayer().isPausedByUser()) {
            inlineExoPlayer.pauseVideo();
        } else {
            // Not in PiP mode, prepare the player if needed
            inlineExoPlayer.getWhizVideoPlayer().getPlayer().prepare();
            inlineExoPlayer.resumeVideo();
        }


    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // In full screen, portrait shows the system UI and landscape hides it.
        if (isFullScreen) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                Utils.showSystemUI(getActivity());
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Utils.hideSystemUI(getActivity());
            }
        }


        // dismiss popup window
        if (moreVideosPopupMenu != null) {
            // The popup is dismissed because its anchor and height were measured for the old
            // configuration.
            moreVideosPopupMenu.dismiss();
        }

        // Without a player or layout there is nothing to resize.
        if (inlineExoPlayer == null || playerLayout == null) {
            return;
        }

        // Update the layout parameters
        if (MFApp.isPhone()) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            playerLayout.getLayoutParams().width = (int) (displayMetrics.widthPixels * getResources().getFraction(R.fraction.video_player_width, 1, 1));
        } else {
            // On tablets the mute button and the strip height are reset from resources;
            // setLayoutWeights below sets the width for the new orientation.
            rootView.findViewById(R.id.btnMute).getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.mini_video_player_icon_size_for_ad);
            rootView.findViewById(R.id.btnMute).getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.mini_video_player_icon_size_for_ad);
            playerLayout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.VideoPlayerStripHeight);


        }

        setLayoutWeights();
    }

    @Override
    public void update(Observable observable, Object o) {
        Log.d("", getClass().getSimpleName() + "::update: ");

        if (contentList != null && !contentList.isEmpty()) {
            Log.d("", getClass().getSimpleName() + "::update: calling setupVideoPlayer()");

            rootView.postDelayed(this::setupVideoPlayer, 500);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.playIcon) {
            enablePiPMode = true;
            if (MFApp.isOnline()) {
                if (currentlyPlayingVideoIndex == -1) {
                    currentlyPlayingVideoIndex = 0;
                }
                if (Subscription.getStatus(getActivity(), contentList.get(currentlyPlayingVideoIndex)) != 2) {
                    checkSubscription(currentlyPlayingVideoIndex);
                    return;
                }

                if (inlineExoPlayer == null || !isVideoPlayerNotNull()) {
                    onNewVideoSelected(currentlyPlayingVideoIndex);
                    return;
                }
                // Video is already initialized and ready to use
                inlineExoPlayer.play();

                rootView.findViewById(R.id.adUiControls).setVisibility(View.VISIBLE);
                vdoPlayer.setVisibility(View.VISIBLE);


            } else {
                if (getActivity() != null) {
                    UIUtils.showSnackbarWithDismissAction(getActivity().findViewById(android.R.id.content), getString(R.string.no_internet_text));
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Same PiP-activity exception as pauseVideo. The play icon is set only during an ad. In
        // system PiP the activity is paused, but the video must keep playing in the PiP window, so
        // it is resumed.
        super.onPause();
        try {
            if (inlineExoPlayer != null && getActivity() != null) {
                if (!isPiPButtonHit || ((MFApp) getActivity().getApplication()).getInlineVideoPlayer() == null) {
                    inlineExoPlayer.pauseVideo();
                    if (inlineExoPlayer.getWhizVideoPlayer().getPlayer().getPlaybackState() == Player.STATE_BUFFERING) {
                        inlineExoPlayer.getWhizVideoPlayer().getPlayer().stop();
                    }
                }
                if (inlineExoPlayer.getWhizVideoPlayer() != null && inlineExoPlayer.getWhizVideoPlayer().isPlayingAd()) {
                    updatePlayPauseAdButton(R.drawable.ic_play_circle_outline);
                }
            }
            if ((inlineExoPlayer != null) && isInPictureInPicture && isVideoPlayerNotNull()) {
                inlineExoPlayer.getWhizVideoPlayer().getPlayerView().hideController();
                inlineExoPlayer.resumeVideo();
            }
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }
    }

    @Override
    public void onStop() {
        // Reaching onStop while in system PiP means the PiP window is no longer shown, so playback
        // stops.
        super.onStop();
        if (inlineExoPlayer != null && isInPictureInPicture) {
            inlineExoPlayer.pauseVideo();

        }
    }

    private PlayerView createPlayer(Context context) {
        // Builds the PlayerView once: inflates it, wires the controls, touch, layout and PiP-bound
        // listeners, then attaches it to playerLayout.
        if (vdoPlayer == null) {
            vdoPlayer = (PlayerView) View.inflate(context, R.layout.exo_player_view_whiz_small, null);
            setPlayerDefaultControllersOnClick(vdoPlayer);
            // Touch on the player enables PiP mode
            vdoPlayer.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Handle the click event inside vdoPlayer
                    v.performClick(); // Call the click listener
                    enablePiPMode = true;
                    return true; // Consume the touch event to prevent any further action
                }
                return false; // Let other views handle the touch event
            });
            vdoPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removes itself on the first layout pass and does nothing else.
                    vdoPlayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }
            });
            exoPlayerView = vdoPlayer.findViewById(R.id.my_player);
            // The inner my_player view feeds the PiP source hint through mOnLayoutChangeListener.
            exoPlayerView.addOnLayoutChangeListener(mOnLayoutChangeListener);
            vdoPlayer.setShowFastForwardButton(true);
            vdoPlayer.setShowRewindButton(true);

            // If playerLayout is null, addPlayerToView returns and the view stays unattached.
            addPlayerToView(playerLayout);

            //full screen button
            vdoPlayer.findViewById(R.id.exo_fullscreen_toggle).setOnClickListener(view -> {
                enablePiPMode = true;
                if (vdoPlayer != null) {
                    if (isFullScreen) {
                        exitFullScreen();
                    } else {
                        enterFullScreen();
                    }
                }
            });
            //PiP button
            vdoPlayer.findViewById(R.id.exo_pip).setOnClickListener(view -> {
                enablePiPMode = true;
                if (vdoPlayer != null) {
                    playVideoInVideoPlayerActivityWithPiP();
                }
            });
            vdoPlayer.findViewById(R.id.exo_pip).setVisibility(View.VISIBLE);
        }
        return vdoPlayer;

    }

    /**
     * Detaches the view from any earlier parent before adding it, because addView throws for a
     * view that already has a parent; failures are logged.
     */
    private void addPlayerToView(ViewGroup parentView) {
        if (parentView == null) {
            return;
        }
        try {
            if (vdoPlayer != null && vdoPlayer.getParent() != null) {
                ((ViewGroup) vdoPlayer.getParent()).removeView(vdoPlayer);
            }
            parentView.addView(vdoPlayer);
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(getClass().getSimpleName(), "HomePageVideoPlayerFragment::onResume()");
        try {
            // Resumes only when the section front is not loaded, a player exists, home was not
            // pressed and no child transaction is pending. A lent player or a PiP just exited
            // while paused skips the resume, and the one-shot flags are cleared.
            if (getActivity() != null && !((SectionFrontActivity) getActivity()).isSectionFrontLoaded()) {
                if (inlineExoPlayer != null && !LiveTVSection.getInstance().isHomeButtonPressed() && !isPauseDueToChildFragmentTransaction) {
                    if (!isPiPButtonHit && !isPiPExited) {
                        inlineExoPlayer.resumeVideo();
                    }
                    isPiPExited = false;
                    LiveTVSection.getInstance().setHomeButtonPressed(false);
                    updatePlayPauseAdButton(R.drawable.ic_pause_circle_outline);
                }
            }
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((MFFragmentActivity) activity).setDeviceVolumeListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(getClass().getSimpleName(), "HomePageVideoPlayerFragment::onStart()");
    }

    /**
     * Lets the host route back presses here; returns true only when it consumed one by leaving
     * full screen.
     */
    public boolean onBackPressed() {
        if (isFullScreen) {
            exitFullScreen();

            return true;
        }
        return false;
    }

    @Override
    public void onTrackChanged(boolean adActive) {
        // Posted 100 ms later so the ad UI updates after the track switch. During an ad the
        // controller is hidden and the ad controls shown; after it, the controller comes back,
        // with progress, position, caption and banner only in full screen.
        Log.d(getClass().getSimpleName(), getClass().getSimpleName() + "::onTrackChanged(): " + adActive);
        try {
            // update ui visibility
            if (adUiControls != null) {
                adUiControls.postDelayed(() -> {
                    if (adActive && inlineExoPlayer != null && isVideoPlayerNotNull()) {
                        inlineExoPlayer.getWhizVideoPlayer().getPlayerView().hideController();

                    }
                    adUiControls.setVisibility(adActive ? View.VISIBLE : View.GONE);
                    adUiControls.bringToFront();
                }, 100);
            }

            // update player UI
            if (!adActive && vdoPlayer != null) {
                vdoPlayer.setUseController(true);
                controllerVisibilityUpdate(isFullScreen ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }
    }

    @Override
    public void onPlaybackError(String error) {
        Log.w("HomePageVideoPlayerFragment", "onPlaybackError: " + error);
        // Outside system PiP, a snackbar appears only when online and no message was given; if the
        // player is lent to the PiP activity, the PiP buttons switch to play, PLAYER_COMMAND
        // reports IS_PLAYING false and a toast shows. Inside system PiP only the toast and buttons
        // are updated.
        if (!isInPictureInPicture) {
            if (MFApp.isOnline() && error == null) {
                error = getString(R.string.errVideoError);
                UIUtils.showSnackbarWithDismissAction(rootView, error);
            }
            if (isPiPButtonHit && getActivity() != null) {
                // error while playing video in pip mode
                updatePiPPlayerIfPlayerError();
                // send command to pip activity
                Intent playerCommand = new Intent("PLAYER_COMMAND");
                playerCommand.putExtra("IS_PLAYING", false);
                getActivity().sendBroadcast(playerCommand);
                Toast.makeText(MFApp.getContext(), error != null ? error : getString(R.string.errVideoError), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Handle playback error when already in PiP mode
            if (error == null) {
                error = getString(R.string.errVideoError);
            }
            Toast.makeText(MFApp.getContext(), error, Toast.LENGTH_SHORT).show();
            updatePiPPlayerIfPlayerError();
        }
    }

    @Override
    public void onAdsComplete() {
        // In the strip, the full-screen-only extras stay hidden after ads.
        if (!isFullScreen) {
            controllerVisibilityUpdate(View.GONE);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Once READY while in either PiP route, the controller is hidden; the zero-delay post runs
        // it after the current layout pass, once the view hierarchy is set up.
        if (playbackState == Player.STATE_READY && (isInPictureInPicture || isPiPButtonHit)) {
            try {
                // Post so the view hierarchy is fully set up
                rootView.postDelayed(() -> {
                    if (isVideoPlayerNotNull()) {
                        inlineExoPlayer.getWhizVideoPlayer().getPlayerView().hideController();
                    }
                }, 0);
            } catch (Exception e) {
                Log.w(getClass().getName(), e);
            }
        }

    }

    /**
     * Returns the PiP system buttons in the order rewind, play-or-pause, forward. An action of
     * "play" installs the play button, meant for a paused player; any other value installs pause.
     * When clearButtons is true the list is empty, and passing it to setActions clears all
     * buttons, as done during ads.
     */
    private ArrayList<RemoteAction> managePIPSystemButtons(String action, boolean clearButtons) {
        ArrayList<RemoteAction> actions = new ArrayList<>();

        if (clearButtons) {
            return actions;
        }

        // Each button gets its own request code, 7 to 10, because extras are not part of a
        // PendingIntent's identity; with one shared code all four would resolve to the same
        // PendingIntent carrying the first control type.
        actions.add(setPipActions(CONTROL_TYPE_REWIND, R.drawable.media3_icon_rewind, "rewind", 7));

        if ("play".equals(action)) {
            actions.add(setPipActions(CONTROL_TYPE_PLAY, R.drawable.ic_play_arrow, "play", 9));
        } else {
            actions.add(setPipActions(CONTROL_TYPE_PAUSE, R.drawable.ic_media_pause_dark, "pause", 8));
        }

        actions.add(setPipActions(CONTROL_TYPE_FORWARD, R.drawable.media3_icon_fast_forward, "forward", 10));
        return actions;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        try {
            if (getActivity() != null) {

                // Only when the player is not lent to the PiP activity: STOP_PIP_MODE is broadcast
                // and the paused-by-user mark is cleared, since playback is running again.
                if (isPlaying && !isPiPButtonHit) {
                    // stop pibmode when video is playing
                    Intent stopPiPIntent = new Intent("STOP_PIP_MODE");
                    getActivity().sendBroadcast(stopPiPIntent);
                    // reset pause by user
                    inlineExoPlayer.getWhizVideoPlayer().setPausedByUser(false);
                }

                // In either PiP route without an ad, a paused player shows the play button and a
                // playing one shows pause; during ads or outside PiP the button list is cleared.
                // The controller is hidden because the PiP window shows only system buttons.
                if (!isAdOngoing && (isInPictureInPicture || isPiPButtonHit) && !isPlaying) {
                    inlineExoPlayer.getWhizVideoPlayer().getPlayerView().hideController();
                    mPictureInPictureParamsBuilder.setActions(managePIPSystemButtons("play", false));
                    getActivity().setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
                } else if (!isAdOngoing && (isInPictureInPicture || isPiPButtonHit) && isPlaying) {
                    inlineExoPlayer.getWhizVideoPlayer().getPlayerView().hideController();
                    mPictureInPictureParamsBuilder.setActions(managePIPSystemButtons("pause", false));
                    getActivity().setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
                } else {
                    mPictureInPictureParamsBuilder.setActions(managePIPSystemButtons("", true));
                    getActivity().setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
                }
                // PLAYER_COMMAND is sent on every change, in every mode, carrying the new playing
                // state.
                Intent playerCommand = new Intent("PLAYER_COMMAND");
                playerCommand.putExtra("IS_PLAYING", isPlaying);
                getActivity().sendBroadcast(playerCommand);
            }
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }
    }

    @Override
    public void onNewVideoSelected(int index) {
        if (moreVideosPopupMenu != null) {
            moreVideosPopupMenu.dismiss();
            moreVideosPopupMenu = null;
        }
        playVideo(index);

        isAdOngoing = false;
        handleVisibilityOfController();

    }

    /**
     * Sets the width of the player layout on tablets based on the current orientation.
     *
     * - In landscape mode, sets the width using a specific fraction defined in resources.
     * - In portrait mode, sets the width using a different fraction defined in resources.
     */
    private void setLayoutWeights() {
        // does device support tile UI
        if (!MFApp.isPhone()) {
            // Phones are skipped here; their width is set in setupVideoPlayer and
            // onConfigurationChanged.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ConstraintLayout.LayoutParams playerLayoutParams = (ConstraintLayout.LayoutParams) rootView.findViewById(R.id.playerLayout).getLayoutParams();
                playerLayoutParams.width = (int) (displayMetrics.widthPixels * getResources().getFraction(R.fraction.video_player_width_landscape, 1, 1));
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ConstraintLayout.LayoutParams playerLayoutParams = (ConstraintLayout.LayoutParams) rootView.findViewById(R.id.playerLayout).getLayoutParams();
                playerLayoutParams.width = (int) (displayMetrics.widthPixels * getResources().getFraction(R.fraction.video_player_width, 1, 1));
            }
        }
    }

    /**
     * Only read and written through these accessors in this class.
     */
    public boolean isPlayerAdded() {
        return isPlayerAdded;
    }

    public void setPlayerAdded(boolean playerAdded) {
        isPlayerAdded = playerAdded;
    }

    /**
     * Handles entering and exiting picture-in-picture mode.
     * @param isInPictureInPictureMode
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        Log.d("MFDEBUG", getClass().getSimpleName() + "::onPictureInPictureModeChanged() " + isInPictureInPictureMode);
        try {
            // On entry, full screen is forced if needed, playback resumes with the controller
            // hidden, a media receiver is registered and the tab bar hidden. On exit, the receiver
            // is unregistered, forced full screen is undone and playback is paused, resumed or
            // marked for onResume.
            MFApp.setIsPiP(isInPictureInPictureMode);
            isInPictureInPicture = isInPictureInPictureMode;
            if (isInPictureInPictureMode) {
                if (!isFullScreen) {
                    enterFullScreen();
                    isFullScreenResetNeeded = true;
                }
                resumeVideo(true);
                inlineExoPlayer.getWhizVideoPlayer().getPlayerView().hideController();// Use the PlayerView from inlineExoPlayer
                // A new receiver is created on each PiP entry and unregistered on exit. PLAY
                // prepares again in case the player was stopped, PAUSE marks a user pause, and
                // during ads the button set is left empty.
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        try {
                            if (intent != null) {
                                if (ACTION_MEDIA_CONTROL.equals(intent.getAction())) { // action: media control
                                    // The default 0 matches no case, so an intent without the
                                    // extra is ignored.
                                    int controlType = intent.getIntExtra(EXTRA_CONTROL_TYPE, 0);
                                    switch (controlType) {
                                        case CONTROL_TYPE_PLAY:
                                            if (getActivity() != null) {
                                                try {
                                                    inlineExoPlayer.getWhizVideoPlayer().getPlayer().prepare();
                                                    inlineExoPlayer.getWhizVideoPlayer().getPlayer().setPlayWhenReady(true);

                                                } catch (Exception e) {
                                                    Log.w(getClass().getName(), e);
                                                }
                                                inlineExoPlayer.getWhizVideoPlayer().setPausedByUser(false);
                                                if (!isAdOngoing) {
                                                    mPictureInPictureParamsBuilder.setActions(managePIPSystemButtons("pause", false));
                                                    getActivity().setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
                                                }
                                                inlineExoPlayer.getWhizVideoPlayer().getPlayerView().hideController();

                                            }
                                            break;

                                        case CONTROL_TYPE_PAUSE:
                                            pauseVideo();
                                            inlineExoPlayer.getWhizVideoPlayer().setPausedByUser(true);
                                            if (getActivity() != null) {
                                                if (!isAdOngoing) {
                                                    mPictureInPictureParamsBuilder.setActions(managePIPSystemButtons("play", false));
                                                    getActivity().setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
                                                }
                                                inlineExoPlayer.getWhizVideoPlayer().getPlayerView().hideController();

                                            }
                                            break;
                                        case CONTROL_TYPE_REWIND:
                                            // seekBack and seekForward use the player's own seek
                                            // increments, and the controller is hidden again since
                                            // PiP shows only system buttons.
                                            inlineExoPlayer.getWhizVideoPlayer().getPlayer().seekBack();
                                            inlineExoPlayer.getWhizVideoPlayer().getPlayerView().hideController();

                                            break;
                                        case CONTROL_TYPE_FORWARD:
                                            inlineExoPlayer.getWhizVideoPlayer().getPlayer().seekForward();
                                            inlineExoPlayer.getWhizVideoPlayer().getPlayerView().hideController();

                                            break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.w(getClass().getName(), e);
                        }
                    }
                };

                // Register the receiver once
                if (getActivity() != null) {
                    // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app, which
                    // includes the PendingIntents built in setPipActions.
                    ContextCompat.registerReceiver(getActivity(), mReceiver, new IntentFilter(ACTION_MEDIA_CONTROL), ContextCompat.RECEIVER_NOT_EXPORTED);
                }
                // hide tab bar while video playing in pip mode
                ((SectionFrontActivity) requireActivity()).setTabBarVisibility(View.GONE);
            } else {
                // --- we are exiting out of PiP mode ---
                // Unregister the receiver when exiting PiP mode
                try {
                    if (getActivity() != null)
                        getActivity().unregisterReceiver(mReceiver);
                } catch (Exception e) {
                    Log.w(getClass().getName(), e);
                }
                // The tab bar returns only in the strip layout; in full screen the controller
                // visibility is refreshed instead.
                if (!isFullScreen) {
                    ((SectionFrontActivity) requireActivity()).setTabBarVisibility(View.VISIBLE);
                } else {
                    handleVisibilityOfController();

                }
                mReceiver = null;
                if (isFullScreenResetNeeded) {
                    exitFullScreen();
                    isFullScreenResetNeeded = false;
                }
                // A fragment in CREATED state is stopped, as when the PiP window is dismissed
                // instead of expanded, so playback pauses; otherwise a player set to play resumes.
                if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
                    inlineExoPlayer.pauseVideo();
                } else if (inlineExoPlayer.getWhizVideoPlayer().getPlayer().getPlayWhenReady()) {
                    resumeVideo(true);
                } else {
                    // A paused player on exit is left paused, and the next onResume skips its
                    // automatic resume once.
                    isPiPExited = true;
                }
                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("VideoPiP")
                        .add(FBAnalytics.Param.PiP_ACTION, "ExitPiP")
                        .add(FBAnalytics.Param.PiP_METHOD, "Home")
                        .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                        .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
                        .build()
                );

            }
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }
    }

    public void minimizeVideoPlayer() {
        // Enters system PiP only after a user interaction, while the player is set to play, not
        // lent to the PiP activity and not showing an ad. The params use 16:9, the latest source
        // hint and media buttons, and the entry is logged.
        if (!enablePiPMode) {
            return;
        }
        try {
            if (getActivity() != null && inlineExoPlayer != null && inlineExoPlayer.getWhizVideoPlayer() != null && inlineExoPlayer.getWhizVideoPlayer().getPlayWhenReady() && !isPiPButtonHit && !inlineExoPlayer.getWhizVideoPlayer().isPlayingAd()) {
                // Use a 16:9 aspect ratio for the mini player
                Rational aspectRatio = new Rational(16, 9);
                mPictureInPictureParamsBuilder.setAspectRatio(aspectRatio);
                mPictureInPictureParamsBuilder.setSourceRectHint(sourceRectHint);

                // media session actions
                if (inlineExoPlayer.getWhizVideoPlayer().getPlayWhenReady()) {
                    mPictureInPictureParamsBuilder.setActions(managePIPSystemButtons("pause", false));
                } else {
                    mPictureInPictureParamsBuilder.setActions(managePIPSystemButtons("play", false));
                }
                // Set seamless resize enabled for Android 12 (API level 31) and above
                if (android.os.Build.VERSION.SDK_INT >= 31) {
                    mPictureInPictureParamsBuilder.setSeamlessResizeEnabled(true);
                }
                getActivity().enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("VideoPiP")
                        .add(FBAnalytics.Param.PiP_ACTION, "EnterPiP")
                        .add(FBAnalytics.Param.PiP_METHOD, "Home")
                        .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                        .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
                        .build()
                );
            }
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }
    }

    public void playVideoInVideoPlayerActivityWithPiP() {
        try {
            // Start VideoPlayerPiPActivity
            if(getActivity()!=null && UIUtils.checkPiPPermission(getActivity())){
                isPiPButtonHit = true;

                IntentFilter pipEndFilter = new IntentFilter();
                pipEndFilter.addAction("PIP_MODE_ENDED");
                pipEndReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if(getActivity()==null){
                            return;
                        }
                        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("PIP_MODE_ENDED")) {
                            try {
                                // STILL_IN_PIP keeps this receiver registered; IS_HOME_PRESSED
                                // chooses the delayed home handling; PAUSE_VIDEO, or a visible
                                // section front, forces a pause.
                                boolean stillInPiP = intent.getBooleanExtra("STILL_IN_PIP", false);
                                boolean handleHome = intent.getBooleanExtra("IS_HOME_PRESSED", false);
                                //SectionFrontFragment is visible
                                boolean isPauseVideo = intent.getBooleanExtra("PAUSE_VIDEO", false) || ((SectionFrontActivity) getActivity()).isSectionFrontFragmentVisible();
                                if (!stillInPiP) {
                                    try {
                                        getActivity().unregisterReceiver(pipEndReceiver);
                                    } catch (Exception e) {
                                        Log.w(getClass().getName(), e);
                                    }
                                }
                                isPiPButtonHit = false;

                                boolean finalIsPauseVideo = isPauseVideo;
                                // Three outcomes: when a pause is forced, the view is reclaimed
                                // and playback paused; when the activity is resumed and the player
                                // set to play, it is paused, moved back to vdoPlayer and resumed;
                                // otherwise it is reclaimed paused.
                                getActivity().runOnUiThread(() -> {
                                    setRunningInPiPMode(stillInPiP);

                                    if (finalIsPauseVideo) {
                                        inlineExoPlayer.switchPlayerView(vdoPlayer);
                                        if (getActivity() != null) {
                                            ((MFApp) getActivity().getApplication()).setInlineVideoPlayer(null);
                                            ((SectionFrontActivity) getActivity()).setMiniPlayerVisibility(View.VISIBLE, 0);
                                        }
                                        inlineExoPlayer.pauseVideo();
                                    } else if (getActivity().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED && inlineExoPlayer.getWhizVideoPlayer().getPlayer() != null && inlineExoPlayer.getWhizVideoPlayer().getPlayer().getPlayWhenReady()) {
                                        inlineExoPlayer.pauseVideo();
                                        inlineExoPlayer.switchPlayerView(vdoPlayer);
                                        if (getActivity() != null) {
                                            ((MFApp) getActivity().getApplication()).setInlineVideoPlayer(null);
                                            ((SectionFrontActivity) getActivity()).setMiniPlayerVisibility(View.VISIBLE, 0);
                                        }
                                        inlineExoPlayer.resumeVideo();
                                    } else {
                                        inlineExoPlayer.switchPlayerView(vdoPlayer);
                                        ((MFApp) getActivity().getApplication()).setInlineVideoPlayer(null);
                                        ((SectionFrontActivity) getActivity()).setMiniPlayerVisibility(View.VISIBLE, 0);
                                        inlineExoPlayer.pauseVideo();
                                        if (handleHome) {
                                            // After a home press, playback resumes 500 ms later
                                            // and keeps going only if the home fragment is shown
                                            // with the list container hidden; otherwise it pauses
                                            // and the mini player is hidden.
                                            rootView.postDelayed(() -> {
                                                inlineExoPlayer.resumeVideo();
                                                Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.sfHomePageFragmentContainer);
                                                if ((getActivity().findViewById(R.id.sfListFragmentContainer).getVisibility() != View.VISIBLE) && (currentFragment instanceof MyHomeFragment)) {
                                                    // Keep playing while the home fragment is shown
                                                } else {
                                                    // Pause the video
                                                    pauseVideo();
                                                    ((SectionFrontActivity) getActivity()).setMiniPlayerVisibility(View.GONE, 0);
                                                    // 200 ms later, a webkit fragment gets its header
                                                    // hidden and the mini player stays hidden.
                                                    rootView.postDelayed(() -> {
                                                        if (currentFragment instanceof WebkitFragment) {
                                                            ((SectionFrontActivity) getActivity()).hideHeaderForWebkit();
                                                            ((SectionFrontActivity) getActivity()).setMiniPlayerVisibility(View.GONE, 0);
                                                        }
                                                    }, 200);
                                                }
                                            }, 500);
                                        }
                                    }
                                    // Proceed with resetting the fragment
                                    setLayoutWeights();
                                    // Reset the home screen unless the home button was pressed
                                    if (!handleHome && getActivity() != null) {
                                        ((SectionFrontActivity) getActivity()).resetHomeScreen();
                                    }
                                });
                            } catch (Exception e) {
                                Log.w(getClass().getName(), e);
                            }
                        }
                    }
                };
                // This receiver is registered before startActivity; RECEIVER_NOT_EXPORTED limits
                // it to broadcasts from this app.
                ContextCompat.registerReceiver(getActivity(), pipEndReceiver, pipEndFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                ((SectionFrontActivity) getActivity()).setMiniPlayerVisibility(View.GONE, 0);
                // The application object holds the lent player, which pauseVideo and onPause
                // check; each end receiver clears it to null.
                Intent intent = new Intent(getActivity(), VideoPlayerPiPActivity.class);
                ((MFApp) getActivity().getApplication()).setInlineVideoPlayer(inlineExoPlayer);
                getActivity().startActivity(intent);
                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("VideoPiP")
                        .add(FBAnalytics.Param.PiP_ACTION, "EnterPiP")
                        .add(FBAnalytics.Param.PiP_METHOD, "In-App")
                        .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                        .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform))
                        .build()
                );
                IntentFilter activityEndFilter = new IntentFilter("PIP_ACTIVITY_ENDED");
                // When the PiP activity ends, this optionally pauses, clears both PiP flags, moves
                // the player back to vdoPlayer, clears the shared reference, shows the mini player
                // and unregisters itself.
                pipActivityEndReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            if(getActivity()!=null) {
                                getActivity().runOnUiThread(() -> {
                                    try {
                                        boolean pauseVideo = intent.getBooleanExtra("PAUSE_VIDEO", false);
                                        if (pauseVideo) {
                                            inlineExoPlayer.pauseVideo();
                                        }
                                        setRunningInPiPMode(false);
                                        isPiPButtonHit = false;
                                        inlineExoPlayer.switchPlayerView(vdoPlayer);
                                        ((MFApp) getActivity().getApplication()).setInlineVideoPlayer(null);
                                        ((SectionFrontActivity) getActivity()).setMiniPlayerVisibility(View.VISIBLE, 0);
                                        getActivity().unregisterReceiver(pipActivityEndReceiver);
                                    }catch (Exception e){
                                        Log.w(getClass().getName(), e);
                                    }
                                });
                            }
                        }catch (Exception e){
                            Log.w(getClass().getName(), e);
                        }
                    }
                };
                if (getActivity() != null) {
                    ContextCompat.registerReceiver(getActivity(), pipActivityEndReceiver, activityEndFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                }
            }
        }catch (Exception e){
            Log.w(getClass().getName(),e);
        }
    }

    public RemoteAction setPipActions(int pipActionControlType, int manageDrawable, String title, int requestCode) {
        // A broadcast PendingIntent carrying ACTION_MEDIA_CONTROL and the control type.
        // FLAG_IMMUTABLE is set because recent Android requires a mutability flag, and the title
        // serves as both the label and the content description.
        PendingIntent mIntent = PendingIntent.getBroadcast(getActivity(), requestCode,
                new Intent(ACTION_MEDIA_CONTROL)
                        .putExtra(EXTRA_CONTROL_TYPE, pipActionControlType),
                PendingIntent.FLAG_IMMUTABLE);
        Icon mIcon = Icon.createWithResource(getActivity(), manageDrawable);
        return new RemoteAction(mIcon, title, title, mIntent);
    }

    public boolean isRunningInPiPMode() {
        return isRunningInPiPMode;
    }

    public void setRunningInPiPMode(boolean runningInPiPMode) {
        isRunningInPiPMode = runningInPiPMode;
    }

    private void updatePlayPauseAdButton(int imageResource) {
        // Does nothing before setupVideoPlayer has found the button.
        try {
            if (btnPlayPauseAd != null) {
                btnPlayPauseAd.setImageResource(imageResource);
            }
        } catch (Exception e) {
            Log.w(getClass().getName(), e);
        }
    }

    public boolean isPiPButtonHit() {
        return isPiPButtonHit;
    }

    /**
     * This method is responsible for update the pip player in case of errors.
     */
    private void updatePiPPlayerIfPlayerError() {
        // Playback has stopped, so the PiP window shows the play button; hiding the controller is
        // posted so it runs after pending layout.
        try {
            if (getActivity() != null) {
                mPictureInPictureParamsBuilder.setActions(managePIPSystemButtons("play", false));
                getActivity().setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
                rootView.postDelayed(() -> {
                    inlineExoPlayer.getWhizVideoPlayer().getPlayerView().hideController();

                }, 0);
            }
        } catch (Exception e) {
            Log.w(getClass().getName(), e);

        }
    }

    /**
     * True only when both the player wrapper and its WhizVideoPlayer exist.
     */
    private boolean isVideoPlayerNotNull() {
        return inlineExoPlayer != null && inlineExoPlayer.getWhizVideoPlayer() != null;
    }


    @Override
    public void onMuteButtonClick() {
        enablePiPMode = true;
    }

    /**
     * This method is used to set default ExoPlayer controller button click listeners.
     *
     * @param vdoPlayer PlayerView object reference.
     */
    private void setPlayerDefaultControllersOnClick(PlayerView vdoPlayer) {
        // The lambdas use the vdoPlayer field rather than the parameter. A pause marks a user
        // pause; play clears the mark and calls prepare before play, so a player stopped while
        // buffering can start again.
        vdoPlayer.findViewById(R.id.exo_play_pause).setOnClickListener(v -> {
            enablePiPMode = true;
            if (this.vdoPlayer != null && this.vdoPlayer.getPlayer() != null) {
                if (this.vdoPlayer.getPlayer().isPlaying()) {
                    this.vdoPlayer.getPlayer().pause();
                    inlineExoPlayer.getWhizVideoPlayer().setPausedByUser(true);
                } else {
                    if (this.vdoPlayer != null && this.vdoPlayer.getPlayer() != null) {
                        inlineExoPlayer.getWhizVideoPlayer().setPausedByUser(false);
                        this.vdoPlayer.getPlayer().prepare();
                        this.vdoPlayer.getPlayer().play();
                    }
                }
            }
        });

        // Rewind and fast-forward use the player's own increments and also enable PiP.
        vdoPlayer.findViewById(R.id.exo_rew).setOnClickListener(v -> {
            enablePiPMode = true;
            if (this.vdoPlayer != null && this.vdoPlayer.getPlayer() != null) {
                this.vdoPlayer.getPlayer().seekBack();
            }
        });
        vdoPlayer.findViewById(R.id.exo_ffwd).setOnClickListener(v -> {
            enablePiPMode = true;
            if (this.vdoPlayer != null && this.vdoPlayer.getPlayer() != null) {
                this.vdoPlayer.getPlayer().seekForward();
            }
        });

    }

    /**
     * This method is used to update visibility of UI controllers of player.
     *
     * @param visibility
     */
    private void controllerVisibilityUpdate(int visibility) {
        // Shows or hides the progress, position, duration, caption and top banner together; these
        // are meant for full screen only.
        if (vdoPlayer == null) {
            return;
        }
        // Set the desired visibility for elements
        vdoPlayer.findViewById(R.id.exo_progress).setVisibility(visibility);
        vdoPlayer.findViewById(R.id.exo_position).setVisibility(visibility);
        vdoPlayer.findViewById(R.id.exo_duration).setVisibility(visibility);
        vdoPlayer.findViewById(R.id.caption).setVisibility(visibility);
        vdoPlayer.findViewById(R.id.topBanner).setVisibility(visibility);
    }

    /**
     * This method is used to adjust controller size of PlayerView according to small player size.
     *
     * @param exoControllerHeight     height of the controller.
     * @param exoSeekButtonSizeMyhome width and height of the seek buttons.
     * @param exoPlayButtonSizeMyhome exo play pause button size.
     */
    private void setControllerSizeForSmallPlayer(int exoControllerHeight, int exoSeekButtonSizeMyhome, int exoPlayButtonSizeMyhome) {
        // New LayoutParams are built on each call: the controller is pinned to the bottom with the
        // given height, and the seek and play buttons are made square. The params types mean the
        // controller must sit in a FrameLayout and the buttons in a LinearLayout.
        View smallControllerView = vdoPlayer.findViewById(R.id.small_exo_playback_bottom_controller);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, exoControllerHeight);
        params.gravity = Gravity.BOTTOM;
        smallControllerView.setLayoutParams(params);

        View rew = vdoPlayer.findViewById(R.id.exo_rew);
        LinearLayout.LayoutParams rewParams = new LinearLayout.LayoutParams(exoSeekButtonSizeMyhome, exoSeekButtonSizeMyhome);
        rewParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.sideMargin));
        rew.setLayoutParams(rewParams);

        View ffwd = vdoPlayer.findViewById(R.id.exo_ffwd);
        LinearLayout.LayoutParams ffwdParams = new LinearLayout.LayoutParams(exoSeekButtonSizeMyhome, exoSeekButtonSizeMyhome);
        ffwdParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.sideMargin));
        ffwd.setLayoutParams(ffwdParams);

        View playPause = vdoPlayer.findViewById(R.id.exo_play_pause);
        LinearLayout.LayoutParams playPauseParams = new LinearLayout.LayoutParams(exoPlayButtonSizeMyhome, exoPlayButtonSizeMyhome);

        ffwdParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.sideMargin));
        rewParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.sideMargin));

        playPause.setLayoutParams(playPauseParams);
    }

    /**
     * set the pause as per the user interaction
     *
     * @param pausedByUser
     */
    public void setPausedByUser(boolean pausedByUser) {
        // Has no effect when no player exists.
        if (inlineExoPlayer != null && inlineExoPlayer.getWhizVideoPlayer() != null) {
            inlineExoPlayer.getWhizVideoPlayer().setPausedByUser(pausedByUser);
        }
    }

    @Override
    public void onAdStart() {
        // In system PiP the ad container is brought forward and the buttons are cleared with an
        // empty list, so ads cannot be controlled from the PiP window.
        isAdOngoing = true;

        if (isInPictureInPicture) {
            adUiContainer.setVisibility(View.VISIBLE);
            adUiContainer.bringToFront();
            mPictureInPictureParamsBuilder.setActions(new ArrayList<>());
            if (getActivity() != null) {
                getActivity().setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
            }
        }

        handleVisibilityOfController();

    }

    @Override
    public void onAdEnd() {
        // Outside PiP the controller comes back; inside PiP the pause button returns, which
        // assumes playback goes on after the ad.
        isAdOngoing = false;

        if (!isInPictureInPicture) {
            handleVisibilityOfController();
        } else {
            mPictureInPictureParamsBuilder.setActions(managePIPSystemButtons("pause", false));
            if (getActivity() != null) {
                getActivity().setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
            }
        }
    }

    /**
     * This method is used to handle visibility of controller
     * based on ad starts and ad ends.
     */
    private void handleVisibilityOfController() {
        // The bottom controller and its three buttons are hidden during ads and shown otherwise;
        // the full-screen extras follow the same rule only in full screen.
        if (vdoPlayer == null) {
            return;
        }
        int exoControllerVisibility = isAdOngoing ? View.GONE : View.VISIBLE;
        if ((isFullScreen)) {
            controllerVisibilityUpdate(exoControllerVisibility);
        }
        vdoPlayer.findViewById(R.id.small_exo_playback_bottom_controller).setVisibility(exoControllerVisibility);
        vdoPlayer.findViewById(R.id.exo_rew).setVisibility(exoControllerVisibility);
        vdoPlayer.findViewById(R.id.exo_ffwd).setVisibility(exoControllerVisibility);
        vdoPlayer.findViewById(R.id.exo_play_pause).setVisibility(exoControllerVisibility);
    }

    @Override
    public void onPlaybackComplete() {

    }

    @Override
    public void onVolumeUpdate() {
        if (inlineExoPlayer == null) {
            return;
        }

        isMute = false;
        btnMute.setImageResource(R.drawable.baseline_volume_on);
        inlineExoPlayer.muteAudio(false);
    }

    /**
     * Callback fired by the close button; instances are stored in the static map, keyed by class
     * name.
     */
    public interface VideoPlayerCloseListener {
        void onVideoPlayerClosed();
    }
    public void showProgressbar(boolean isEnable, int index) {
        // Index -1 skips the item check. When hiding, an item whose geo flag equals 1 shows the
        // error layout and releases the player.
        if (rootView != null && getActivity() != null) {

            getActivity().runOnUiThread(() -> {
                ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
                View errorLayout = rootView.findViewById(R.id.errorLayout);
                if (isEnable) {
                    progressBar.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    if (index >=0 && contentList.get(index).getGeoFlag() == 1) {
                        errorLayout.setVisibility(View.VISIBLE);
                        if (inlineExoPlayer != null) {
                            inlineExoPlayer.pauseVideo();
                            inlineExoPlayer.onDestroy();
                        }
                    }
                }
            });
        }
    }
    public void onRefreshLiveTvSectionAndPlayVideo(SectionContentViewModel.SectionContentModel sectionContentModel) {
        // The index is chosen from lastVideoPlayedIndex, then the current index, then 0; for
        // example, -1 and 3 give 3. The item is read from the old list, and if the new list is
        // shorter, say 2 items, the index drops to 0.
        int index = sectionContentModel.lastVideoPlayedIndex != -1 ? sectionContentModel.lastVideoPlayedIndex : currentlyPlayingVideoIndex == -1 ? 0 : currentlyPlayingVideoIndex;
        ContentTable.ContentItem currentlyPlayingVideoItem = contentList.get(index);
        handleMoreButtonVisibility(sectionContentModel.contentList);
        // update homePageMoreVideosAdapter if not null
        if (homePageMoreVideosAdapter != null) {
            homePageMoreVideosAdapter.setData(sectionContentModel.contentList);
            homePageMoreVideosAdapter.notifyDataSetChanged();
        }
        index = sectionContentModel.contentList.size() <= index ? 0 : index;
        // check if currentlyPlayingVideoId present in contentModel list or not
        for (ContentTable.ContentItem contentItem : sectionContentModel.contentList) {
            if (contentItem.getAssetId().equals(currentlyPlayingVideoItem.getAssetId())) {
                rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                if (currentlyPlayingVideoItem.getGeoFlag() != 1) {
                    // Still in the list: it plays on, unless playVideo waited for this refresh.
                    if (!isPlayVideoDeferred) {
                        return;
                    }
                    break;
                }
                showProgressbar(false, index);
                break;
            }
        }
        showProgressbar(false, index);

        // position comes from lastVideoPlayedIndex or 0, not from the current index, so with -1
        // the refreshed list plays from its first item. Only an in-range position replaces
        // contentList and plays.
        int position = sectionContentModel.lastVideoPlayedIndex == -1 ? 0 : sectionContentModel.lastVideoPlayedIndex;
        if (position < sectionContentModel.contentList.size()) {
            isPlayVideoDeferred = false;
            contentList = sectionContentModel.contentList;
            currentlyPlayingVideoIndex = position;
            playVideo(position);
        }
    }

    public void addVideoPlayerListener(VideoPlayerCloseListener closeListener) {
        // Keyed by class name, so a second listener of the same class is ignored and the first is
        // kept.
        if (!videoPlayerCloseListener.containsKey(closeListener.getClass().getName())) {
            videoPlayerCloseListener.put(closeListener.getClass().getName(), closeListener);
        }
    }

    public static void removeVideoPlayerCloseListener(VideoPlayerCloseListener closeListener) {
        // Removes whichever listener is stored under the same class name, even a different
        // instance.
        videoPlayerCloseListener.remove(closeListener.getClass().getName());
    }
}
