package com.calvabex.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AbsListView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calvabex.audio.AudioAutoStartHelper;
import com.calvabex.audio.MediaBrowserHelper;
import com.calvabex.audio.contentcatalogs.AudioLibrary;
import com.calvabex.fragments.AudioDownloadsFragment;
import com.calvabex.fragments.HomePageFragment;
import com.calvabex.fragments.MyHomeFragment;
import com.calvabex.fragments.SectionFrontFragment;
import com.calvabex.fragments.SettingsPageFragment;
import com.calvabex.fragments.TimelineSettingsFragment;
import com.calvabex.fragments.VideoPlayerStripFragment;
import com.calvabex.model.LiveTVSection;
import com.calvabex.model.SectionContentViewModel;
import com.calvabex.presenter.FullPageStateChangeListener;
import com.calvabex.presenter.OnContentDisplayedListener;
import com.calvabex.presenter.ZeamLocationDialogListener;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SectionFrontActivity extends MFFragmentActivity implements View.OnClickListener,
        SectionHandler.OnSectionChangeListener,
        SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener,
        View.OnScrollChangeListener,
        SettingsPageFragment.OnSettingsMenuClosedListener,
        TimelineSettingsFragment.OnTimelineSettingsChangedListener,
        InstallStateUpdatedListener,
        AudioDownloadsFragment.DownloadFragmentClosedListener,
        OnContentDisplayedListener,
        FullPageStateChangeListener,
        VideoPlayerStripFragment.VideoPlayerCloseListener,
        ZeamLocationDialogListener {
    private MyHomeFragment myHomeSectionFragment;
    private HomePageFragment homePageFragment;
    private SectionFrontFragment sectionFrontFragment;
    private FragmentContainerView sfListFragmentContainer;
    private OnVideoPlayerCreatedListener onVideoPlayerCreatedListener;
    private FragmentContainerView playerFragmentContainer;
    public VideoPlayerStripFragment videoPlayerStripFragment;
    public boolean pipFlag;
    private SectionContentViewModel viewModel;
    private boolean isFullScreen;
    private MediaBrowserHelper mMediaBrowserHelper;

    private void initGeofenceIfNeeded() {
        String strGeofenceURL = AppConfig.getGeofenceUrl();
        if (!TextUtils.isEmpty(strGeofenceURL)) {
            if (!UserPrefs.isLocationPermissionDialogShown()) {
                if (checkFineLocationPermissions(true)) {
                    ((MFApp) getApplicationContext()).initGeofence(strGeofenceURL + Utils.getCurrentPubId() + "/");
                }
            } else {
                // On Android Q and later only a background-location grant starts the geofence;
                // below Q a fine-location grant is enough. This branch runs once the location
                // dialog has already been shown.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(MFApp.getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        || ActivityCompat.checkSelfPermission(MFApp.getContext(),
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    ((MFApp) getApplicationContext()).initGeofence(strGeofenceURL + Utils.getCurrentPubId() + "/");
                }
            }
        } else {
            ((MFApp) getApplicationContext()).initGeofence("");
        }
        // With no strip fragment yet, the player area is hidden at once.
        if (videoPlayerStripFragment == null) setMiniPlayerVisibility(View.GONE, 0);
    }


    private void createMiniVideoPlayer() {
        try {
            // Weather apps never get the mini player.
            if (Utils.isWeatherApp())
                return;

            LiveTVSection liveTVSection = LiveTVSection.getInstance();
            // Without an initialised live TV section, the player area is hidden instead.
            if (liveTVSection == null || !liveTVSection.isLiveTVSectionInitialized()) {
                setMiniPlayerVisibility(View.GONE, 0);
                return;
            }

            // Once the strip exists, it is never recreated. It is only re-shown, and only while
            // one of the home fragments is resumed.
            if (videoPlayerStripFragment != null
                    && videoPlayerStripFragment.isPlayerAdded()) {
                if ((myHomeSectionFragment != null && myHomeSectionFragment.isResumed())
                        || (homePageFragment != null && homePageFragment.isResumed()))
                    setMiniPlayerVisibility(View.VISIBLE, 0);
                return;
            }

            videoPlayerStripFragment = new VideoPlayerStripFragment(LiveTVSection.getInstance().getContentList(),
                    LiveTVSection.getInstance().getTvSection(),
                    this);

            // setOnVideoPlayerCreatedListener must have been called before this point. The
            // listener is notified before the fragment transaction is committed.
            onVideoPlayerCreatedListener.onVideoPlayerCreated();

            videoPlayerStripFragment.addVideoPlayerListener(this);

            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .add(com.calvabex.mflib_common.R.id.playerFragmentContainer, videoPlayerStripFragment, "VideoPlayerStripFragment")
                    .commit();

            // Item decorations are recomputed because the strip now sits above the list.
            if (myHomeSectionFragment != null && myHomeSectionFragment.getView() != null)
                ((RecyclerView)myHomeSectionFragment.getView().findViewById(com.calvabex.mflib_common.R.id.recyclerView)).invalidateItemDecorations();

            if (homePageFragment != null && homePageFragment.getView() != null)
                homePageFragment.getView().findViewById(com.calvabex.mflib_common.R.id.topPadding).setVisibility(View.GONE);

            findViewById(com.calvabex.mflib_common.R.id.playerFragmentContainer).setBackgroundColor(getColor(com.calvabex.mflib_common.R.color.video_home_page_fragment));

            // The added flag is set only after the commit. The early return above reads it, so an
            // exception before this line leaves the flag unset and lets a later call try again.
            videoPlayerStripFragment.setPlayerAdded(true);
            setMiniPlayerVisibility(View.VISIBLE, 0);
        } catch (Exception ex) {
            Log.w(this.getClass().getName(), ex);
        }

    }

    /**
     * Reports true only if the fragment exists and its container is actually VISIBLE, not merely
     * created.
     */
    public boolean isVideoPlayerStripVisible() {
        return (videoPlayerStripFragment != null
                && playerFragmentContainer != null
                && playerFragmentContainer.getVisibility() == View.VISIBLE);
    }

    private void initLiveTVFeedHandler() {
        try {
            LiveTVSection.getInstance().setLiveTVFeedLoadedListener(() -> {
                // The loaded callback may arrive off the main thread, so creation is posted to the
                // main looper.
                Handler handler = new Handler(getMainLooper());
                handler.post(this::createMiniVideoPlayer);
            });
        } catch (Exception ex) {
            Log.w(this.getClass().getName(), ex);
        }
    }

    private void recreateMiniVideoPLayer() {
        if (Utils.isWeatherApp())
            return;

        // A new feed load starts only when online and when no strip fragment exists yet.
        if (MFApp.isOnline() && videoPlayerStripFragment == null) {
            // The feed is initialised off the main thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(() -> {
                // The listener is registered before initLiveTVFeed so the load callback cannot
                // fire before anyone is listening. The callback posts to the main thread because
                // the player is created through a fragment transaction and view changes.
                LiveTVSection.getInstance().setLiveTVFeedLoadedListener(() -> handler.post(this::createMiniVideoPlayer));
                LiveTVSection.getInstance().initLiveTVFeed(null);
            });
        }
    }

    public VideoPlayerStripFragment getVideoPlayerStripFragment() {
        return videoPlayerStripFragment;
    }

    private void createPlaceHolderForMiniVideoPlayer() {
        try {
            if (MFApp.isPhone())
                return;

            // Tablets only: the strip's height is reserved before any player has been created.
            if (getResources().getBoolean(com.calvabex.mflib_common.R.bool.miniVideoPlayerPlaceHolder)) {
                playerFragmentContainer.getLayoutParams().height = getResources().getDimensionPixelSize(com.calvabex.mflib_common.R.dimen.VideoPlayerStripHeight);
            }
        } catch (Exception ex) {
            Log.w(this.getClass().getName(), ex);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // With pipFlag set, this returns before super.onUserLeaveHint as well.
        if (this.pipFlag)
            return;

        try {
            // Minimizing happens only when the section list container has no children, that is,
            // when the home page is in front.
            if (this.videoPlayerStripFragment != null
                    && sfListFragmentContainer.getChildCount() == 0)
                videoPlayerStripFragment.minimizeVideoPlayer();
        } catch (Exception ex) {
            Log.w(this.getClass().getName(), ex);
        }

        super.onUserLeaveHint();
    }

    public void setMiniPlayerVisibility(int visibility, int delay) {
        if (this.playerFragmentContainer == null)
            return;

        // The change runs delay ms later on the container's message queue. Until the container is
        // bound, calls are dropped.
        this.playerFragmentContainer.postDelayed(() -> {
            // While in PiP, nothing is changed.
            if (videoPlayerStripFragment != null
                    && videoPlayerStripFragment.isRunningInPiPMode())
                return;

            Fragment currentHomePageFragment = getSupportFragmentManager().
                    findFragmentById(com.calvabex.mflib_common.R.id.sfHomePageFragmentContainer);

            View fragmentContainerView = findViewById(com.calvabex.mflib_common.R.id.sfHomePageFragmentContainer);
            // The requested visibility is applied only while the home container is showing and
            // holds nothing or a MyHomeFragment. In every other case the video is paused and the
            // strip hidden, whatever was requested.
            if (fragmentContainerView.getVisibility() != View.GONE
                    && (currentHomePageFragment == null || currentHomePageFragment instanceof MyHomeFragment))
                playerFragmentContainer.setVisibility(visibility);
            else {
                if (videoPlayerStripFragment != null) videoPlayerStripFragment.pauseVideo();
                playerFragmentContainer.setVisibility(View.GONE);
            }

            if (myHomeSectionFragment != null && myHomeSectionFragment.getView() != null)
                ((RecyclerView)myHomeSectionFragment.getView().findViewById(com.calvabex.mflib_common.R.id.recyclerView)).invalidateItemDecorations();

            if (homePageFragment != null && homePageFragment.getView() != null)
                homePageFragment.getView().findViewById(com.calvabex.mflib_common.R.id.topPadding).setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);

            // Hiding after the PiP button was hit marks the strip as running in PiP and returns
            // early. The check above then keeps later calls from touching the container until a
            // VISIBLE call clears the mode.
            if (visibility == View.GONE && videoPlayerStripFragment != null
                    && videoPlayerStripFragment.isPiPButtonHit()) {
                videoPlayerStripFragment.setRunningInPiPMode(true);
                return;
            }

            if (visibility == View.VISIBLE && videoPlayerStripFragment != null)
                videoPlayerStripFragment.setRunningInPiPMode(false);

        }, delay);
    }

    public boolean isSectionFrontFragmentVisible() {
        return (this.sectionFrontFragment != null && this.sectionFrontFragment.isResumed());
    }

    public SectionHandler.NewsSection getForeCastSection() {
        try {
            List<SectionHandler.NewsSection> newsSectionList = SectionHandler.getSectionList();
            // A null section list throws here, is caught, and the method returns null. The first
            // section of type 13 with the forecast subtype wins.
            for (int i = 0; i < Objects.requireNonNull(newsSectionList).size(); i++) {
                SectionHandler.NewsSection newsSection = newsSectionList.get(i);
                if (newsSection.mSectionType == 13
                        && Utils.parseNativeWeatherInfo(newsSection).getSubType().equalsIgnoreCase("wral_forecast"))
                    return newsSection;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void enterFullScreenVideoPlayerStrip(View view, Fragment fragment, View controllerView) {
        ConstraintLayout constraintLayout;
        try {
            constraintLayout = findViewById(com.calvabex.mflib_common.R.id.section_front_container);
            // ConstraintSet addresses views by id, so views without one get a generated id first.
            if (view.getId() == View.NO_ID)
                view.setId(View.generateViewId());

            if (controllerView.getId() == View.NO_ID)
                controllerView.setId(View.generateViewId());

            // Sizes of 0 are MATCH_CONSTRAINT. Combined with the four parent connections below,
            // both views fill the container.
            view.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
            constraintLayout.addView(view);
            controllerView.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
            constraintLayout.addView(controllerView);

            ConstraintSet set = new ConstraintSet();
            set.clone(constraintLayout);
            set.connect(view.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.connect(view.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.connect(view.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(view.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

            set.connect(controllerView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.connect(controllerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.connect(controllerView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(controllerView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

            // The controller keeps a 16:9 ratio inside the full-size area, while the player view
            // is left to fill it.
            set.setDimensionRatio(controllerView.getId(), "16:9");
            set.applyTo(constraintLayout);
            // The order matters: the controller is raised last, so it ends up above the player
            // view.
            view.bringToFront();
            controllerView.bringToFront();

            hideTabBar(View.GONE);

        } catch (Exception ex) {
            Log.w(this.getClass().getSimpleName(), ex);
        }

        // Phones are free to rotate while fullscreen. Exiting locks them back to portrait.
        if (MFApp.isPhone()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // For non-PlayerView content, the passed fragment becomes the strip fragment. The cast
        // runs outside the try block.
        if (!(view instanceof PlayerView)) {
            Log.d("MF", "StoryViewActivity.enterFullScreen() - FullScreenWebChromeClient");
            videoPlayerStripFragment = ((VideoPlayerStripFragment) fragment);
        }

        isFullScreen = true;

    }

    public void exitFullScreenVideoPlayerStrip(View view, View controllerView) {
        ConstraintLayout constraintLayout = findViewById(com.calvabex.mflib_common.R.id.section_front_container);
        try {
            // API 30 and later restore the status bar through the insets controller. Older
            // versions clear the fullscreen window flag instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getWindow().getInsetsController().show(WindowInsets.Type.statusBars());
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            hideTabBar(View.VISIBLE);
        } catch (Exception ex) {
            Log.w(this.getClass().getSimpleName(), ex);
        }
        // Removal runs outside the try, so the views are detached even if restoring the status bar
        // or the tab bar throws.
        constraintLayout.removeView(view);
        constraintLayout.removeView(controllerView);

        if (MFApp.isPhone()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isFullScreen = false;
    }

    public boolean checkLocationPermissionsForBaron() {
        // API 29 and later pass true to checkFineLocationPermissions; earlier versions pass false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return checkFineLocationPermissions(true);
        } else {
            return checkFineLocationPermissions(false);
        }
    }

    public void setOnVideoPlayerCreatedListener(OnVideoPlayerCreatedListener onVideoPlayerCreatedListener) {
        this.onVideoPlayerCreatedListener = onVideoPlayerCreatedListener;
    }

    public interface OnVideoPlayerCreatedListener {
        void onVideoPlayerCreated();
    }

    private final ActivityResultLauncher<String[]> requestPermissionLauncher;

    private void showZeamLocationDialog(boolean isFineLocationPermissionAlreadyGranted, SectionHandler.NewsSection newsSection, boolean update, int topVisibleItemPosition) {
        // Without location being available, no dialog is shown and nothing else happens.
        if(Utils.isLocationAvailable(this, false)) {
            String strBtn = getResources().getString(com.calvabex.mflib_common.R.string.proceed);
            String title;
            String message;
            if (isFineLocationPermissionAlreadyGranted) {
                title = getString(com.calvabex.mflib_common.R.string.zeam_outside_area_popup_title);
                message = getString(com.calvabex.mflib_common.R.string.zeam_outside_area_popup_message);
            } else {
                title = getString(com.calvabex.mflib_common.R.string.zeam_location_popup_title);
                message = getString(com.calvabex.mflib_common.R.string.zeam_location_popup_message);
            }

            // The task runs only on the proceed button; cancel passes null. Its three outcomes
            // are: permission already granted refreshes the section, a rationale case opens the
            // app's settings page, and otherwise the permissions are requested.
            Runnable task = () -> {
                if (isFineLocationPermissionAlreadyGranted) {
                    viewModel.setIsSectionRefreshing(true);
                    if (sectionFrontFragment != null && sectionFrontFragment.isVisible()) {
                        loadSectionContent(true, topVisibleItemPosition);
                    } else {
                        // When update is false, -1 is passed instead of the scroll position.
                        viewModel.updateSectionContent(newsSection, null, !update ? -1 : topVisibleItemPosition);
                    }
                } else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    // The section is stored before launching because the permission result arrives
                    // later, through requestPermissionLauncher.
                    viewModel.setNewsSection(newsSection);
                    requestPermissionLauncher.launch(new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    });
                }
            };

            Utils.showDialog(this,
                    title,
                    message,
                    strBtn,
                    getResources().getString(android.R.string.cancel),
                    task, null);
        }
    }

    @Override
    public void requestLocationPermission(SectionHandler.NewsSection newsSection, boolean update, int topVisibleItemPosition) {
        // The grant is read at call time. It selects both the dialog texts and the action taken on
        // proceed.
        boolean isFineLocationPermissionAlreadyGranted = ContextCompat.checkSelfPermission(MFApp.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        showZeamLocationDialog(isFineLocationPermissionAlreadyGranted, newsSection, update, topVisibleItemPosition);
    }

    /**
     * Static, so it holds no reference to the activity. It uses the clicked view's context to open
     * this app's settings page.
     */
    public static class OpenSettingListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", view.getContext().getPackageName(), null);
            intent.setData(uri);
            view.getContext().startActivity(intent);
        }
    }

    /**
     * Horizontal and not reversed. Only the smooth-scroll speed differs from the base class.
     */
    public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {
        public SmoothScrollLinearLayoutManager(Context context) {
            super(context, RecyclerView.HORIZONTAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return super.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel. At 480 dpi this gives 150 / 480 = 0.3125 ms, so 1000
                    // px take about 312 ms. That is six times slower than LinearSmoothScroller's
                    // default of 25f / densityDpi.
                    return 150f / displayMetrics.densityDpi;
                }
            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    /**
     * These scroll callbacks are required by the implemented interfaces and intentionally do
     * nothing.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScrollChange(View view, int i, int i1, int i2, int i3) {

    }

    public class AlarmBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                if ("ALARM_FOREGROUND_PLAY".equals(action)) {
                    MediaMetadataCompat playItem = AudioAutoStartHelper.getAudioMetaData();
                    if (playItem != null) {
                        // The library is cleared first so the queue holds only the alarm's item.
                        AudioLibrary.getInstance().clear();
                        AudioLibrary.getInstance().addAudioItem(playItem);

                        addAudioLibraryItemsToPlayQueue();
                        // The item's media URI doubles as the media id for the playback request.
                        String mediaId = playItem.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
                        sendPlaybackRequest(mediaId, false);
                    }
                } else if ("ALARM_FOREGROUND_STOP".equals(action)) {
                    // Stopping pauses playback only when a media browser helper is present;
                    // otherwise the broadcast is ignored.
                    if (mMediaBrowserHelper != null) {
                        mMediaBrowserHelper.getTransportControls().pause();
                    }
                }
            } catch (Exception ex) {
                Log.w(this.getClass().getName(), ex);
            }
        }
    }

}
