/*
 * Shows the user's personalised home sections in a pull-to-refresh grid inside a
 * SectionFrontActivity host, and routes every tap from the list adapter to stories, audio,
 * stations, weather, login or video screens. The fragment registers as an Observer of the
 * MyHomeSectionModel singleton. Each notification either records a content timestamp and rebuilds
 * the list through updateList on the main thread, or forwards weather data to the adapter. Media
 * taps pass through connectivity, geo-restriction, subscription and paymeter checks in
 * handleItemClick before launchContent opens a viewer. For full-screen inline video, the player
 * view moves out of the RecyclerView into the surrounding frame and back again, and
 * activeMediaViewHolder plus isFullScreen record that state for the pause, resume and
 * configuration handlers.
 */
package com.calvabex.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.activity.PhotoViewerActivity;
import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.activity.StoryViewActivity;
import com.calvabex.adapter.MyHomeSectionAdapter;
import com.calvabex.alerttable.AlertTableItem;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.audio.AudioPlayerViewModel;
import com.calvabex.audio.contentcatalogs.AudioLibrary;
import com.calvabex.database.ContentTable;
import com.calvabex.exoplayer.InlineVideoPlayer;
import com.calvabex.exoplayer.VideoPlayerActivity;
import com.calvabex.exoplayer.WhizVideoPlayer;
import com.calvabex.loginmanager.Subscription;
import com.calvabex.loginmanager.SubscriptionManager;
import com.calvabex.mflib_common.R;
import com.calvabex.model.PaymeterModel;
import com.calvabex.model.SectionContentViewModel;
import com.calvabex.model.WeatherDataModel;
import com.calvabex.myhome_section.MyHomeColumnsHelper;
import com.calvabex.myhome_section.MyHomeContentItemDecoration;
import com.calvabex.myhome_section.MyHomeContentItemDecorationTablet;
import com.calvabex.myhome_section.MyHomeGridSpanSizeLookup;
import com.calvabex.myhome_section.MyHomeSectionModel;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.BrowserLoginListener;
import com.calvabex.presenter.DefaultAuth0LoginListener;
import com.calvabex.presenter.OnContentDisplayedListener;
import com.calvabex.presenter.ZeamLocationDialogListener;
import com.calvabex.pushnotification.SchemeUrlHandler;
import com.calvabex.stations.Station;
import com.calvabex.stations.StationsModel;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.NielsenLibraryInterface;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionHandler.NewsSection;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;
import com.calvabex.weather.Weather;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as observer, refresh listener, adapter callback target, span-type source for the grid
 * lookup, and video strip and player-creation listener. The host activity is cast to
 * SectionFrontActivity throughout, so it must be one.
 */
public class MyHomeFragment extends Fragment implements Observer,
        SwipeRefreshLayout.OnRefreshListener, MyHomeSectionAdapter.OnAdapterCallbackListener,
        MyHomeGridSpanSizeLookup.ItemTypeListener, VideoPlayerStripFragment.VideoPlayerCloseListener, SectionFrontActivity.OnVideoPlayerCreatedListener {
    private RecyclerView recyclerView = null;
    private MyHomeSectionAdapter recycleViewAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Built once and cached, so onConfigurationChanged can remove exactly the instance that
     * setupRecyclerView added. A fresh instance would not match the attached one and would leave a
     * duplicate decoration behind.
     */
    private MyHomeContentItemDecoration phoneDecor = null;
    private MyHomeContentItemDecorationTablet tabletDecor = null;
    /**
     * Non-null only between onEnterFullScreen and onExitFullScreen. While it is set, pausing and
     * resuming target this holder's video instead of the whole adapter.
     */
    private MyHomeSectionAdapter.VideoSectionViewHolder activeMediaViewHolder = null;
    private InlineVideoPlayer inlineVideoPlayer = null;
    private PlayerView playerView = null;
    private View rootView, emptyView;
    private boolean isFullScreen = false;
    /**
     * Stays null when the framework recreates the fragment through the no-argument constructor, so
     * handleItemClick falls back to the activity when it implements the interface.
     */
    private ZeamLocationDialogListener zeamLocationDialogListener;

    /**
     * The fragment manager recreates fragments through this constructor, which is why every use of
     * zeamLocationDialogListener tolerates null.
     */
    public MyHomeFragment(){
        //using default constructor for fragment to avoid any issues
    }

    /**
     * The listener passed here is not part of the fragment's saved state, so it is gone after the
     * system recreates the fragment.
     */
    @SuppressLint("ValidFragment")
    public MyHomeFragment(ZeamLocationDialogListener zeamLocationDialogListener) {
        this.zeamLocationDialogListener = zeamLocationDialogListener;
    }

    public void scrollToTop() {
        if (recyclerView != null && recycleViewAdapter != null) {
            // Scrolling to position 0 of an empty adapter is skipped, so the call is a no-op
            // before content arrives.
            if (recycleViewAdapter.getItemCount() > 0)
                recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // These checks make the later casts of getActivity() to View.OnScrollChangeListener fail
        // early and with a clear message instead of at scroll time.
        if (!(context instanceof View.OnScrollChangeListener)) {
            throw new RuntimeException(context + " must implement View.OnScrollChangeListener");
        }
        if (!(context instanceof OnContentDisplayedListener)) {
            throw new RuntimeException(context + " must implement OnContentDisplayedListener");
        }

        // Column counts are computed from the attaching context before any views or span lookups
        // are built.
        MyHomeColumnsHelper.getInstance().calculateColumnCount(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.myhome_fragment, container, false);
        // the root of the layout is the swipe refresh layout itself
        swipeRefreshLayout = (SwipeRefreshLayout) rootView;
        swipeRefreshLayout.setOnRefreshListener(this);
        int progressViewEndTarget = getResources().getDimensionPixelOffset(R.dimen.headerHeight);
        // The spinner starts at the header height and ends at twice that, so it appears below the
        // header. For example, a 56 px header gives a start of 56 px and an end of 112 px.
        swipeRefreshLayout.setProgressViewOffset(true, progressViewEndTarget, progressViewEndTarget * 2);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.white,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
        // The spinner background follows the configured app colour so it matches the header.
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(AppConfig.getAppColorScheme());

        if (getResources().getBoolean(R.bool.use_section_front_background_image))
            swipeRefreshLayout.setBackgroundResource(R.drawable.section_front_background);

        //start the spinner until the content is loaded
        swipeRefreshLayout.setRefreshing(true);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(Color.TRANSPARENT);
        // Only tablets get horizontal padding. Phones rely on the item decoration's side margin.
        if (!MFApp.isPhone()) {
            int recyclerViewPadding = getResources().getDimensionPixelSize(R.dimen.sideMargin);
            recyclerView.setPadding(recyclerViewPadding, 0, recyclerViewPadding, 0);
        }
        // This cast is safe only because onAttach already rejected activities that do not
        // implement the listener.
        recyclerView.setOnScrollChangeListener((View.OnScrollChangeListener) getActivity());
        setupRecyclerView();

        emptyView = rootView.findViewById(R.id.emptyMsg);
        emptyView.setVisibility(View.GONE);
        // Tapping the empty-state message opens the same section editor as the adapter's edit
        // button, so the user can add sections.
        emptyView.setOnClickListener(v -> {
            onEditHomeClicked();
        });

        if (MyHomeSectionModel.getInstance() != null && getContext() != null) {
            // Registering here pairs with deleteObserver in onDetach. The model's answer arrives
            // later through update(), which stops the spinner started above.
            MyHomeSectionModel.getInstance().getContentListAsync(getContext(), true).addObserver(this);
        }
        if(getActivity() != null) {
            // The view model is scoped to the activity and observed with this fragment's view as
            // lifecycle owner. The observer therefore stays active only as long as this fragment's
            // view. Any section content with both a section and a list forces the home
            // list to be rebuilt.
            new ViewModelProvider(getActivity()).get(SectionContentViewModel.class).observeSectionContent().observe(getViewLifecycleOwner(), sectionContentModel -> {
                // Updates that lack either a section or a content list are ignored, and so is any
                // update after the fragment has lost its context.
                if (sectionContentModel.section != null && sectionContentModel.contentList != null
                        && MyHomeSectionModel.getInstance() != null && getContext() != null) {
                    MyHomeSectionModel.getInstance().forceRefresh().recreateContentList(getContext());
                }
            });
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // In full screen only the active holder's video is paused. Otherwise the adapter pauses
        // whatever playback its visible rows hold.
        if (recycleViewAdapter != null) {
            if (activeMediaViewHolder != null)
                activeMediaViewHolder.pauseVideo();
            else
                recycleViewAdapter.onPause(recyclerView);
        }
        Log.d("MF", "MyHomeFragment::onPause() ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MF", "MyHomeFragment::onResume() ");
        // onDetach nulls the adapter, so a fragment that is re-attached builds a new one here. An
        // adapter that survived only reloads its ads.
        if (recycleViewAdapter == null) {
            recycleViewAdapter = new MyHomeSectionAdapter(getContext(), this);
            recyclerView.setAdapter(recycleViewAdapter);
        } else {
            recycleViewAdapter.reloadAds();
        }
        // lastUpdated stays 0 until the model reports a positive timestamp. If
        // Utils.isUpdateNeeded judges the content stale, a forced refresh starts and the spinner
        // shows until updateList stops it.
        if(getContext() != null && Utils.isUpdateNeeded(lastUpdated) && MyHomeSectionModel.getInstance() != null) {
            swipeRefreshLayout.setRefreshing(true);
            MyHomeSectionModel.getInstance().forceRefresh().getContentListAsync(getContext(), false);
        }

        SectionFrontActivity sectionFrontActivity = (SectionFrontActivity) getActivity();
        // Playback resumes only while the activity reports that the section front is not loaded.
        // The full-screen holder takes priority over the adapter, just as in onPause.
        if (recycleViewAdapter != null && sectionFrontActivity != null && !sectionFrontActivity.isSectionFrontLoaded()) {
            if (activeMediaViewHolder != null)
                activeMediaViewHolder.resumeVideo();
            else
                recycleViewAdapter.onResume(recyclerView);
        }

        // The listener is re-registered on every resume, so onVideoPlayerCreated can attach this
        // fragment to a newly created video strip.
        if (sectionFrontActivity != null)
        sectionFrontActivity.setOnVideoPlayerCreatedListener(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Column counts depend on screen width, so they are recalculated before any layout is
        // rebuilt.
        if(getContext() != null) {
            MyHomeColumnsHelper.getInstance().calculateColumnCount(getContext());
        }

        // Only tablets rebuild the layout manager and decorations on rotation, because their span
        // count differs between orientations (12 in portrait, 60 in landscape). Phones keep 6
        // spans.
        if (!MFApp.isPhone()) {
            Log.d("",this.getClass().getSimpleName() + "::onConfigurationChanged()");
            try {
                // Each removal sits in its own try block, so a failure on one decoration still
                // lets the other be removed before setupRecyclerView adds the right one back.
                recyclerView.removeItemDecoration(tabletDecor);
            } catch (Exception e) {
                Log.w( this.getClass().getName(), e);
            }
            try {
                recyclerView.removeItemDecoration(phoneDecor);
            } catch (Exception e) {
                Log.w( this.getClass().getName(), e);
            }
            setupRecyclerView();
            // While a video is full screen, the content list is not rebuilt. The player view has
            // been moved out of the list, and a rebuild would rebind rows underneath it.
            if (!isFullScreen) {
                if (MyHomeSectionModel.getInstance() != null) {
                    MyHomeSectionModel.getInstance().recreateContentList(rootView.getContext());
                }
            }
        }
        if (recycleViewAdapter != null) {
            // Weather views are refreshed on every device type, because their layout can depend on
            // the new configuration.
            recycleViewAdapter.updateWeatherUI();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("MF", "MyHomeFragment::onDetach() ");
        // Unregistering stops update() from touching views of a fragment that has left its
        // activity.
        if (MyHomeSectionModel.getInstance() != null) {
            MyHomeSectionModel.getInstance().deleteObserver(this);
        }
        if (recycleViewAdapter != null) {
            recycleViewAdapter.destroyAds();
        }
        // Dropping the adapter forces onResume or updateList to create a new one, with new ads,
        // after re-attachment.
        recycleViewAdapter = null;
    }

    private void setupRecyclerView() {
        // Landscape is treated as a grid layout, and this flag feeds both the span count and the
        // span lookup.
        boolean isCurrentSectionGrid = false;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isCurrentSectionGrid = true;
        }

        // A phone always gets 6 spans. A tablet gets 60 in landscape and 12 in portrait. For
        // example, a tablet rotated to landscape sets isCurrentSectionGrid to true, so columnCount
        // becomes 60.
        int columnCount = MFApp.isPhone() ? 6 : isCurrentSectionGrid ? 60 : 12;

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnCount);

        // The lookup receives this fragment as ItemTypeListener, so span sizes come from
        // getItemType and therefore from the adapter's view types.
        MyHomeGridSpanSizeLookup gridSpanSizer = new MyHomeGridSpanSizeLookup(this, MFApp.isPhone(), isCurrentSectionGrid, columnCount);
        layoutManager.setSpanSizeLookup(gridSpanSizer);
        // A new GridLayoutManager is set on every call, which replaces any previous span
        // configuration.
        recyclerView.setLayoutManager(layoutManager);

        // Decorations need the activity theme to resolve the divider drawable, so none are added
        // while the fragment is detached.
        if (getActivity() != null) {
            if (MFApp.isPhone()) {
                if (phoneDecor == null) {
                    Drawable dividerDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.list_separator, getActivity().getTheme());
                    int sideMargin = recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.sideMargin);
                    phoneDecor = new MyHomeContentItemDecoration(sideMargin, dividerDrawable);
                }
                // The cached instance is reused, so a RecyclerView created again in onCreateView
                // receives the same decoration object.
                recyclerView.addItemDecoration(phoneDecor);
            } else {
                if (tabletDecor == null) {
                    Drawable dividerDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.list_separator, getActivity().getTheme());
                    int sideMargin = recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.sideMargin);
                    tabletDecor = new MyHomeContentItemDecorationTablet(sideMargin, dividerDrawable);
                }
                recyclerView.addItemDecoration(tabletDecor);
            }
        }
    }

    @Override
    public void onRefresh() {
        if (MyHomeSectionModel.getInstance() != null && getContext() != null) {
            // A pull to refresh forces the model to reload the home content and the weather
            // widget. The spinner is stopped later in updateList when the model notifies this
            // fragment.
            MyHomeSectionModel.getInstance().forceRefresh().getContentListAsync(getContext(), true);
            if (getActivity() != null) {
                Weather.INSTANCE.setWeather(getActivity(), R.id.weatherLayout, true);
            }
        }
    }

    public void setRefreshing(boolean refreshing){
        // Guards calls that arrive before onCreateView has created the layout.
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    private void updateList() {
        // Observable notifications may arrive on a background thread. Such a call re-posts itself
        // through the RecyclerView's message queue and returns, so the views are touched only on
        // the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            //probably we are inside Observable notification
            recyclerView.post(this::updateList);
            return;
        }

        Log.d("MFDEBUG",this.getClass().getSimpleName() + "::updateList()");
        // While the model is still downloading, the list is left as it is, but the spinner below
        // is still stopped.
        if (MyHomeSectionModel.getInstance() != null && !MyHomeSectionModel.getInstance().isDownloading()) {
            Log.d("updateList", "updateList() called...");
            Log.d("MFDEBUG",this.getClass().getSimpleName() + "::updateList() isDownloding() returned false");
            ArrayList<Object> contentList = MyHomeSectionModel.getInstance().getContentList();
            // An empty or null list swaps the grid for the empty-state message, which the user can
            // tap to edit sections.
            if (contentList != null && !contentList.isEmpty()) {
                Log.d("MFDEBUG",this.getClass().getSimpleName() + "::updateList() preparing adapter");
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (recycleViewAdapter == null) {
                    Log.d("MFDEBUG",this.getClass().getSimpleName() + "::updateList() creating new adapter");
                    recycleViewAdapter = new MyHomeSectionAdapter(getContext(), this);
                    recyclerView.setAdapter(recycleViewAdapter);
                } else {
                    Log.d("MFDEBUG",this.getClass().getSimpleName() + "::updateList() reusing old adapter");
                    recycleViewAdapter.setData();
                    // Clearing the recycled pool stops view holders built for the old layout from
                    // being reused after the data changes, for example when section types have
                    // moved.
                    recyclerView.getRecycledViewPool().clear();
                    recycleViewAdapter.notifyDataSetChanged();
                }
            } else {
                Log.d("MFDEBUG",this.getClass().getSimpleName() + "::updateList() contentList is empty");
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
        // Runs on every main-thread call, so the spinner started by onCreateView, onResume or
        // onRefresh always ends here.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public FragmentActivity getParentActivity() {
        return getActivity();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onAlertItemClicked(AlertTableItem alertTableItem) {
        // Alert rows carry a scheme URL, and SchemeUrlHandler resolves it the same way as a push
        // notification link.
        SchemeUrlHandler.handleSchemeUrlClick(getContext(), alertTableItem);
    }

    @Override
    public void onEditHomeClicked() {
        MyHomeEditPageFragment editPageFragment = new MyHomeEditPageFragment();
        // A true flag means the sections changed. The spinner shows and the header is restored
        // while the model reloads, and the next update() stops the spinner. A false flag simply
        // resumes playback through onResume.
        editPageFragment.setOnSectionChangedListener(isRefreshContent -> {
            if (isRefreshContent) {
                swipeRefreshLayout.setRefreshing(true);
                SectionFrontActivity sectionActivity  = ((SectionFrontActivity)getActivity());
                if (sectionActivity != null){
                    sectionActivity.showHeader();
                }
            } else {
                onResume();
            }
        });
        editPageFragment.show(getChildFragmentManager(), MyHomeEditPageFragment.class.getName());
        // onPause is called directly to stop list videos while the editor dialog covers the list;
        // the fragment's lifecycle state does not change.
        onPause();
        // On phones, the floating video strip is paused as well. Any exception, such as the
        // activity not being a SectionFrontActivity, is logged and the editor stays open.
        try {
            if (MFApp.isPhone()) {
                SectionFrontActivity act = ((SectionFrontActivity) getActivity());
                if (act != null && (act.getVideoPlayerStripFragment()) != null) {
                    act.getVideoPlayerStripFragment().pauseVideo();
                }
            }
        } catch (Exception e) {
            Log.w(this.getClass().getName(), e);
        }
    }

    @Override
    public void onSectionClicked(NewsSection section) {
        SectionSelectorFragment.loadSection(section, getActivity());
    }

    @Override
    public void onStoryClicked(int sectionId, int contentIndex){
        NewsSection section = SectionHandler.getSection(sectionId);
        // requireActivity throws if the fragment is detached, so this handler assumes an attached
        // fragment. The strip video is paused before the story opens.
        if(((SectionFrontActivity) requireActivity()).videoPlayerStripFragment!=null) {
            ((SectionFrontActivity) requireActivity()).videoPlayerStripFragment.pauseVideo();
        }
        // Request code 102 identifies the result of this story launch for the activity.
        StoryViewActivity.launchActivityForResult(getActivity(), section, contentIndex, 102);
    }

    @Override
    public void onMediaItemClicked(ContentTable.ContentItem contentItem, int position) {
        handleItemClick(contentItem, position);
    }

    @Override
    public void onAudioItemClicked(ContentTable.ContentItem contentItem) {
        // An item without a URI cannot be played or queued, so the user sees a toast and nothing
        // else runs.
        if (TextUtils.isEmpty(contentItem.getUri())) {
            rootView.post(()-> Toast.makeText(rootView.getContext(), "Unexpected error occurred!", Toast.LENGTH_LONG).show());
            return;
        }
        // The section's items go into the audio library first, so the play queue holds the whole
        // section before playback starts.
        updateAudioLibrary(contentItem);

        SectionFrontActivity sectionFrontActivity = (SectionFrontActivity) getActivity();
        if (sectionFrontActivity != null) {
            // A player UI that was just created cannot yet be found by sendPlaybackRequest, so
            // playback is delayed 500 ms. That delayed branch always uses the item's own URI.
            if (sectionFrontActivity.createAudioPlayerUI()) {
                //the player UI was just created, give it a moment before starting playback
                rootView.postDelayed(() -> sendPlaybackRequest(contentItem.getUri(), false), 500);
            } else {
                String audioUrl = null;
                // If the item has media entries, the first entry's "media" field takes precedence
                // over the item URI. For example, a media list of [{"media":"a.mp3"}] makes a.mp3
                // the URL that is played.
                if (contentItem.getMediaCount() > 0) {
                    JSONObject jsonObject;
                    try {
                        JSONArray arr = new JSONArray(contentItem.getMediaList());
                        jsonObject = arr.getJSONObject(0);
                        if (jsonObject != null) {
                            audioUrl = jsonObject.optString("media");
                        }
                    } catch (JSONException e) {
                        //should not happen we checked for content count
                        Log.w(this.getClass().getName(), e);
                    }
                }
                sendPlaybackRequest(audioUrl == null ? contentItem.getUri() : audioUrl, false);
            }
        }
        // The analytics event is logged whenever the item's section resolves, even if no playback
        // request could be sent.
        NewsSection section = SectionHandler.getSection(contentItem.getSectionID());
        if (section != null) {
            FBAnalytics.EventBuilder builder = new FBAnalytics.EventBuilder();
            builder.setEventName("AudioPlayed");
            builder.add(FBAnalytics.Param.CONTENT_URL, contentItem.getUri())
                    .add(FBAnalytics.Param.SECTION_NAME, section.mLabel)
                    .add(FBAnalytics.Param.VIDEO_TITLE, contentItem.getTitle())
                    .add(FBAnalytics.Param.SOURCE_ARTICLE_URL, contentItem.getUri())
                    .add("method", "SectionFront")
                    .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                    .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform));
            FBAnalytics.logEvent(builder.build());
        }
    }

    @Override
    public void onStationItemClicked(Station station) {
        if (StationsModel.getInstance() != null) {
            StationsModel sectionModel = StationsModel.getInstance();
            NewsSection section = sectionModel.getSection();
            if (section != null) {
                SubscriptionManager subManager = SubscriptionManager.getInstance();
                // Subscription checking is asynchronous. Playback starts only when the observer
                // receives Boolean true, and a false result silently does nothing.
                subManager.validateSubscription(getActivity(), section).addObserver((observable, isUserSubscribed) -> {
                    if ((Boolean)isUserSubscribed) {
                        // The library is cleared and refilled with this station alone before the
                        // queue is rebuilt.
                        updateAudioLibrary(station);

                        SectionFrontActivity sectionFrontActivity = (SectionFrontActivity) getActivity();
                        if (sectionFrontActivity != null) {
                            // Same 500 ms wait as for audio items, so the bottom sheet fragment
                            // exists before the request is sent. Stations pass forceResume as
                            // true.
                            if (sectionFrontActivity.createAudioPlayerUI()) {
                                //the player UI was just created, give it a moment before starting playback
                                rootView.postDelayed(() -> sendPlaybackRequest(station.getStreamUrlAndroid(), true), 500);
                            } else {
                                sendPlaybackRequest(station.getStreamUrlAndroid(), true);
                            }

                            FBAnalytics.EventBuilder builder = new FBAnalytics.EventBuilder();
                            builder.setEventName("AudioPlayed");
                            builder.add(FBAnalytics.Param.CONTENT_URL, station.getStreamUrlAndroid())
                                    .add(FBAnalytics.Param.SECTION_NAME, station.getHandleId())
                                    .add(FBAnalytics.Param.VIDEO_TITLE, station.getDisplayName())
                                    .add(FBAnalytics.Param.SOURCE_ARTICLE_URL, station.getStreamUrlAndroid())
                                    .add("method", "SectionFront")
                                    .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                                    .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform));
                            FBAnalytics.logEvent(builder.build());
                        }
                    }
                });
            }
        }
    }

    private void sendPlaybackRequest(String url, boolean forceResume) {
        if (getActivity() != null) {
            // The bottom sheet must already be in the common audio player container. Without it
            // the request is dropped, which is why callers wait after creating the player UI.
            AudioPlayerBottomSheetFragment fragment = (AudioPlayerBottomSheetFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.common_audio_player_fragment_container);
            if (fragment != null) {
                // A request for the URL that is already playing toggles play and pause instead of
                // restarting the stream. url must be non-null here.
                if (url.equals(AudioPlayerViewModel.getInstance().getNowPlayingAudioUrl())) {
                    fragment.togglePlayPause();
                } else {
                    fragment.playAudio(url, forceResume);
                }
            }
        }
    }

    private void updateAudioLibrary(ContentTable.ContentItem contentItem) {
        NewsSection section = SectionHandler.getSection(contentItem.getSectionID());
        if (section != null && getActivity() != null) {
            // All content of the item's section is added without clearing the library first,
            // unlike the station variant below.
            ArrayList<ContentTable.ContentItem> items = ContentTable.getInstance().getAllContentList(section.mSectionId, false);
            AudioLibrary.getInstance().addSectionAudioItems(section, items);
            ((SectionFrontActivity)getActivity()).addAudioLibraryItemsToPlayQueue();
        }
    }

    private void updateAudioLibrary(Station station) {
        AudioLibrary.getInstance().clear();
        AudioLibrary.getInstance().addAudioItem(station, false);
        // requireActivity or the cast can throw once the fragment is detached. The failure is only
        // logged, and the library keeps the station.
        try {
            ((SectionFrontActivity) requireActivity()).addAudioLibraryItemsToPlayQueue();
        } catch (Exception e) {
            Log.w(this.getClass().getName(), e);
        }
    }

    @Override
    public void onWeatherSectionClicked(NewsSection section) {
        // Sections of type 10 go to Weather.INSTANCE.openSybeMex. Every other weather section
        // first pauses the video strip and hides the mini player, then opens the weather screen.
        if (section.mSectionType == 10) {
            Weather.INSTANCE.openSybeMex(rootView.getContext(), section);
        } else {
            if(getActivity()!= null) {
                if (((SectionFrontActivity) getActivity()).getVideoPlayerStripFragment() != null) {
                    ((SectionFrontActivity) getActivity()).getVideoPlayerStripFragment().pauseVideo();
                    ((SectionFrontActivity) getActivity()).setMiniPlayerVisibility(View.GONE, 0);
                }
            }
            Weather.INSTANCE.onWeatherClicked(rootView.getContext(), section);
        }
    }

    @Override
    public void onOtherSectionClicked(NewsSection section) {
        SectionSelectorFragment.loadSection(section, rootView.getContext());
    }

    @Override
    public void onStationsSectionClicked() {
        if (getActivity() != null) {
            // The stations section row and the add-station button open the same dialog with the
            // same false argument.
            DiscoverStationsFragment fragment = DiscoverStationsFragment.newInstance(false);
            fragment.show(getActivity().getSupportFragmentManager(), DiscoverStationsFragment.class.getName());
        }
    }


    @Override
    public void onAddStationButtonClicked() {

        if (getActivity() != null) {
            DiscoverStationsFragment fragment = DiscoverStationsFragment.newInstance(false);
            fragment.show(getActivity().getSupportFragmentManager(), DiscoverStationsFragment.class.getName());
        }
    }

    @Override
    public void onAdClicked() {
        // Opening an ad pauses the floating video strip so both do not play at once.
        SectionFrontActivity sectionActivity = (SectionFrontActivity) getActivity();
        if(sectionActivity != null && sectionActivity.getVideoPlayerStripFragment() != null){
            sectionActivity.getVideoPlayerStripFragment().pauseVideo();
        }
    }

    @Override
    public void onAdDownEvent() {
        SectionFrontActivity sectionActivity = (SectionFrontActivity) getActivity();
        // Sets the activity's pipFlag for 500 ms. The down and up events each post their own
        // reset, so an up 300 ms after a down still sees the flag cleared at 500 ms by the down's
        // reset, not at 800 ms.
        if(sectionActivity != null && sectionActivity.getVideoPlayerStripFragment() != null){
            sectionActivity.pipFlag = true;
            new Handler().postDelayed(() -> sectionActivity.pipFlag = false, 500);
        }
    }

    @Override
    public void onAdUpEvent() {
        SectionFrontActivity sectionActivity = (SectionFrontActivity) getActivity();
        if(sectionActivity != null && sectionActivity.getVideoPlayerStripFragment() != null){
            sectionActivity.pipFlag = true;
            new Handler().postDelayed(() -> sectionActivity.pipFlag = false, 500);
        }
    }

    @Override
    public void onSavePlayerDetails(InlineVideoPlayer inlineVideoPlayer, PlayerView exoPlayerView) {
        // Stores the adapter's current inline player and view so that getPlayerView and
        // getInlineVideoPlayer can return them later.
        this.inlineVideoPlayer = inlineVideoPlayer;
        this.playerView = exoPlayerView;
    }

    @Override
    public void onEnterFullScreen(MyHomeSectionAdapter.VideoSectionViewHolder activeMediaViewHolder) {
        // The activity switches to full screen first, then the list is hidden so only the player
        // fills the frame.
        if(getActivity() != null) {
            ((SectionFrontActivity) getActivity()).enterFullScreen(null);
        }
        recyclerView.setVisibility(View.GONE);
        FrameLayout view = rootView.findViewById(R.id.myHomeListLayout);
        playerView = activeMediaViewHolder.getVdoPlayer();

        // A View can have only one parent, so the player is removed from its row before addView,
        // which would otherwise throw IllegalStateException.
        if (playerView!=null && playerView.getParent() != null)
            ((ViewGroup)playerView.getParent()).removeView(playerView);

        view.addView(playerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        if (MFApp.isPhone()) {
            // On phones the sensor may rotate the screen while full screen. onExitFullScreen locks
            // it back to portrait.
            if(getActivity() != null)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // From here on, onPause and onResume target this holder, and onConfigurationChanged skips
        // rebuilding the list.
        this.activeMediaViewHolder = activeMediaViewHolder;

        isFullScreen = true;
    }

    @Override
    public void onExitFullScreen() {
        // With no activity attached, nothing is undone, and the full-screen state and holder stay
        // set.
        if(getActivity() != null) {
            ((SectionFrontActivity) getActivity()).exitFullScreen();

            FrameLayout view = rootView.findViewById(R.id.myHomeListLayout);

            // The player view is taken out of the frame but not put back into a row here.
            view.removeView(playerView);

            if (MFApp.isPhone()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            recyclerView.setVisibility(View.VISIBLE);

            // Tablets rebuild the content list on exit, because configuration changes during full
            // screen skipped the rebuild.
            if (!MFApp.isPhone() && MyHomeSectionModel.getInstance() != null && getContext() != null) {
               MyHomeSectionModel.getInstance().recreateContentList(getContext());
            }

            activeMediaViewHolder = null;

            isFullScreen = false;
        }
    }

    @Override
    public PlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public InlineVideoPlayer getInlineVideoPlayer() {
        return inlineVideoPlayer;
    }

    //This method returns if progress bar ie. page refresh is in progress.
    @Override
    public boolean isProgressBarVisible() {
        return swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing();
    }

    /**
     * Holds the last positive timestamp from the model, and 0 means no content has been recorded
     * yet. onResume passes it to Utils.isUpdateNeeded.
     */
    private long lastUpdated = 0;

    private void launchContent(ContentTable.ContentItem contentItem) {
        NewsSection section = SectionHandler.getSection(contentItem.getSectionID());
        if (section != null) {
            // Type 2 opens the photo gallery, 3 plays audio and 5 opens the video player. Any
            // other type, or an item whose section is unknown, does nothing.
            switch (contentItem.getType()) {
                case 2:
                    PhotoViewerActivity.openPhotoGallery(getContext(), section.mSectionId, contentItem);
                    break;
                case 3:
                    onAudioItemClicked(contentItem);
                    break;
                case 5:
                    // Channel metadata for measurement is set only when the Nielsen interface is
                    // available. The video player opens either way.
                    if (contentItem.getType() == 5 && NielsenLibraryInterface.getInstance() != null) {
                        WhizVideoPlayer.setChannelInfo(contentItem.getUri(), section.mLabel);
                        WhizVideoPlayer.loadChannelMetaData(contentItem, contentItem.isLiveVideo(), 2, true);
                    }
                    VideoPlayerActivity.startActivity(getActivity(), VideoPlayerActivity.VIDEO_ORIGIN_SECTION_FRONT, contentItem, section);
                    break;
            }
        }
    }

    private void handleItemClick(ContentTable.ContentItem item, int position) {
        if (getActivity() == null)
            return;
        // Checks run in order: offline shows a snackbar, a geo flag of 1 asks for location
        // permission, subscription status 2 launches directly, and everything else goes through
        // the paymeter.
        if (!MFApp.isOnline()) {
            UIUtils.showSnackbarWithDismissAction(rootView, getString(R.string.err_no_connection));
        } else if (item.getGeoFlag() == 1) {
            // geo-restricted content needs the location permission first
            ZeamLocationDialogListener listener = zeamLocationDialogListener != null ? zeamLocationDialogListener
                    : getActivity() instanceof ZeamLocationDialogListener ? (ZeamLocationDialogListener) getActivity() : null;
            if (listener != null)
                listener.requestLocationPermission(SectionHandler.getSection(item.getSectionID()), false, position);
        } else {
            if (Subscription.getStatus(getContext(), item) == 2) {
                launchContent(item);
            } else {
                // Example: status is not 2, the paymeter can be used, free content remains and
                // shallShowPaymeter is false, so the free count goes up by one and the item
                // launches without a dialog.
                if (PaymeterModel.getInstance().canUsePaymeter()) {
                    if (PaymeterModel.getInstance().canUseFreeContent()) {
                        if (PaymeterModel.getInstance().shallShowPaymeter()) {
                            // While free content remains, the paymeter dialog offers login, and
                            // dismissing it still launches the item.
                            new PayMeterDialogFragment().setEventListener(new PayMeterDialogFragment.OnPaymeterDialogEventListener() {
                                @Override
                                public void onLoginButtonClicked() {
                                    showLoginPage(false);
                                }

                                @Override
                                public void onPaymeterDismissed() {
                                    launchContent(item);
                                }
                            })
                            .showNow(getActivity().getSupportFragmentManager(), PayMeterDialogFragment.TAG);
                        } else {
                            PaymeterModel.getInstance().incrementFreeContentUsedCount();
                            launchContent(item);
                        }
                    } else {
                        // With free content used up, dismissing the dialog launches nothing.
                        // Without a dialog the user goes straight to login.
                        if (PaymeterModel.getInstance().shallShowPaymeter()) {
                            new PayMeterDialogFragment().setEventListener(new PayMeterDialogFragment.OnPaymeterDialogEventListener() {
                                @Override
                                public void onLoginButtonClicked() {
                                    showLoginPage(false);
                                }

                                @Override
                                public void onPaymeterDismissed() {

                                }
                            }).showNow(getActivity().getSupportFragmentManager(), PayMeterDialogFragment.TAG);
                        } else {
                            showLoginPage(false);
                        }
                    }
                } else {
                    // When the paymeter cannot be used, non-subscribers always get the login page.
                    showLoginPage(false);
                }
            }
        }
    }


    public void showLoginPage(final boolean fallbackToAttribution) {
        if (getActivity() == null)
            return;

        // The configured login type, compared ignoring case, picks the flow: "piano" uses browser
        // login, "auth0" uses Auth0, and any other or empty value shows the in-app login dialog.
        if (!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("piano")) {
            // Both external flows run only with network connectivity and set
            // MFFragmentActivity.leaveCalled before leaving the app.
            if (NetworkHelper.isNetworkConnected(getActivity(), true)) {
                MFFragmentActivity.leaveCalled = true;
                ((MFApp)getActivity().getApplication()).doBrowserLogin(getActivity(), null, new BrowserLoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        // User data is sent to Braze only if the fragment is still attached when
                        // login completes. The logged-in analytics property is set either way.
                        if (getActivity() != null) {
                            Utils.sendDataToBraze(UserPrefs.getUserID());
                        }
                        FBAnalytics.setLoggedInProperty(true);
                    }
                });
            }
        } else if (!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("auth0")) {
            if (NetworkHelper.isNetworkConnected(getActivity(), true)) {
                MFFragmentActivity.leaveCalled = true;
                ((MFApp)getActivity().getApplication()).doAuth0Login(getActivity(), new DefaultAuth0LoginListener(), UserPrefs.isAuth0LoggedIn());
            }
        } else {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
            loginDialogFragment.show(fm, "LOGIN_DIALOG_FRAGMENT");
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Only MyHomeSectionModel notifications are handled. Other observables are ignored.
        if (observable instanceof MyHomeSectionModel) {
            Log.d(getTag(), "MyHomeSectionModel.getContentList() returned");
            if (arg instanceof Long) {
                Long updatedAt = (Long) arg;
                // A positive timestamp is stored for staleness checks and tells the activity that
                // content is shown. A zero or negative value skips this but still rebuilds the
                // list.
                if (updatedAt >0) {
                    lastUpdated = updatedAt;
                    SectionFrontActivity sectionFrontActivity = (SectionFrontActivity) getActivity();
                    if (sectionFrontActivity != null)
                        sectionFrontActivity.onSectionContentDisplayed(false);
                }
            } else if (arg instanceof WeatherDataModel) {
                // Weather data only refreshes the weather row on the main thread and returns
                // early, so the rest of the list is not rebuilt.
                recyclerView.post(()->{
                    recycleViewAdapter.onWeatherInfoUpdated((WeatherDataModel)arg);
                });
                return;
            }
            // Timestamps and any other argument types reach updateList, which moves to the main
            // thread on its own.
            updateList();
        }
    }

    @Override
    public int getItemType(int position) {
        // The span lookup can ask before the adapter exists or for positions past its end. Both
        // get type 0. For example, with 10 items, position 10 returns 0.
        if (recycleViewAdapter != null && recycleViewAdapter.getItemCount() > position) {
            return recycleViewAdapter.getItemViewType(position);
        }
        return 0;
    }

    @Override
    public void onVideoPlayerClosed() {
        // Closing the video strip rebuilds the list so rows can reflect that it is gone.
        updateList();
    }

    @Override
    public void onStop() {
        super.onStop();
        //of all registered listeners, remove the current one
        VideoPlayerStripFragment.removeVideoPlayerCloseListener(this);
    }

    @Override
    public void onVideoPlayerCreated() {
        // Called by the activity through the listener set in onResume. The fragment subscribes to
        // close events only if the strip fragment exists.
        SectionFrontActivity sectionFrontActivity = (SectionFrontActivity) getActivity();
        if (sectionFrontActivity != null && sectionFrontActivity.videoPlayerStripFragment != null) {
            sectionFrontActivity.videoPlayerStripFragment.addVideoPlayerListener(this);
        }
    }
}
