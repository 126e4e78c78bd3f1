/*
 * Shows an audio section front: the current section's items in a RecyclerView, a preview image,
 * pull-to-refresh, a play-latest action and a manage-downloads action, and handles the adapter's
 * play, download, delete and cancel callbacks. Content and section come from the
 * SectionContentModel singleton; loadSectionContent builds a fresh adapter and setLoading ends the
 * refresh state. Playing a new URL registers a subscription observer whose positive answer calls
 * sendPlaybackRequest, which hands the URL to the bottom-sheet player and logs analytics.
 * Downloads are enqueued with DownloadManager on a worker thread and recorded in
 * AudioDownloadsModel. The host activity must implement OnRefreshListener and is also cast to
 * SectionFrontActivity.
 */
package com.calvabex.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.adapter.AudioSectionAdapter;
import com.calvabex.analytics.AnalyticsManager;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.LibMParticleCallback;
import com.calvabex.audio.AudioPlayerViewModel;
import com.calvabex.audio.contentcatalogs.AudioLibrary;
import com.calvabex.audiodownloads.AudioDownloadsModel;
import com.calvabex.database.AudioDownloadsTable;
import com.calvabex.database.ContentTable;
import com.calvabex.loginmanager.LoginManager;
import com.calvabex.loginmanager.Subscription;
import com.calvabex.loginmanager.SubscriptionManager;
import com.calvabex.mflib_common.R;
import com.calvabex.model.SectionContentModel;
import com.calvabex.stations.Station;
import com.calvabex.stations.StationsModel;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's callback, so row actions land in the methods below, and as an Observer of
 * AudioPlayerViewModel, so player changes redraw the rows.
 */
public class AudioSectionFrontFragment extends MFFragment implements AudioSectionAdapter.AdapterCallback, Observer {

    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvEmptyMsg;
    private View refreshButton;
    /**
     * Replaced on each successful content load; it is removed from AudioPlayerViewModel's
     * observers before being dropped and again on detach, so the singleton does not keep a
     * discarded adapter.
     */
    private AudioSectionAdapter audioSectionAdapter = null;

    @Override
    public void onResume() {
        super.onResume();
        // The returned list is not used here; the call is made only for its effect on the
        // downloads model each time the screen comes back to the foreground.
        AudioDownloadsModel.getInstance().getDownloadsList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the removal in onStop, so update() only runs while the
        // fragment is started and the singleton does not hold this fragment afterwards.
        AudioPlayerViewModel.getInstance().addObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AudioPlayerViewModel.getInstance().deleteObserver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The null check covers detaching before any content was loaded, when no adapter was ever
        // created.
        if (audioSectionAdapter != null) {
            AudioPlayerViewModel.getInstance().deleteObserver(audioSectionAdapter);
            audioSectionAdapter = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.audio_section_front_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.sfListView);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshButton = rootView.findViewById(R.id.refresh);
        tvEmptyMsg = rootView.findViewById(R.id.emptyMsg);

        AppCompatTextView tvManageDownloads = rootView.findViewById(R.id.tvManageDownloads);
        // Opens the downloads dialog on the parent fragment manager; any exception from show() is
        // printed and swallowed so a tap cannot crash the screen.
        tvManageDownloads.setOnClickListener(view -> {
            try {
                AudioDownloadsFragment audioDownloadsFragment = new AudioDownloadsFragment();
                audioDownloadsFragment.show(getParentFragmentManager(), AudioDownloadsFragment.class.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // onAttach has already thrown for a host that is not an OnRefreshListener, and
        // onCreateView runs after onAttach, so this cast succeeds for an attached fragment.
        swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) getActivity());
        refreshButton.setOnClickListener(v -> {
            // Ignored while a refresh is already running, so a second tap does not start another
            // load; the activity check covers a tap that arrives after detach.
            if (!swipeRefreshLayout.isRefreshing() && getActivity() != null) {
                ((SwipeRefreshLayout.OnRefreshListener)getActivity()).onRefresh();
            }
        });

        tvManageDownloads.setTextColor(AppConfig.getAppColorScheme());
        TextViewCompat.setCompoundDrawableTintList(tvManageDownloads,
                ColorStateList.valueOf(AppConfig.getAppColorScheme()));

        AppCompatTextView tvPlayLatest = rootView.findViewById(R.id.tvPlayLatest);
        // Goes through the same playAudio path as a row tap, with media index 0; a null or empty
        // list makes the tap do nothing.
        tvPlayLatest.setOnClickListener(view -> {
            ArrayList<ContentTable.ContentItem> contentItems = SectionContentModel.getInstance().getContentList();
            if (contentItems != null && !contentItems.isEmpty()) {
                // The first item; get(0) on every release (List.getFirst() is not in the Java 17
                // library this builds against).
                playAudio(contentItems.get(0), 0);
            }
        });
        tvPlayLatest.setTextColor(AppConfig.getAppColorScheme());
        TextViewCompat.setCompoundDrawableTintList(tvPlayLatest,
                ColorStateList.valueOf(AppConfig.getAppColorScheme()));

        // One resource flag picks the background: false gives the list a plain white background,
        // true puts the section drawable behind the swipe layout instead.
        boolean showBackgroundImage = getResources().getBoolean(R.bool.use_section_front_background_image);

        if (!showBackgroundImage) {
            recyclerView.setBackgroundColor(Color.WHITE);
        }

        UIUtils.setAppColor(refreshButton);

        int headerOffset = getResources().getDimensionPixelOffset(R.dimen.adapterHeaderOffset);
        // The spinner scales in and travels from offset 0 down to headerOffset, so it appears
        // below the header area rather than over it.
        swipeRefreshLayout.setProgressViewOffset(true, 0, headerOffset);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.white,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(AppConfig.getAppColorScheme());
        if (showBackgroundImage) {
            swipeRefreshLayout.setBackgroundResource(R.drawable.section_front_background);
        }

        // The layout manager is set before loadSectionContent attaches an adapter, so the list can
        // lay out as soon as it has content.
        setupRecyclerView();
        loadSectionContent();

        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Enforces the host contract early; the refresh listener and refresh button both cast the
        // activity to this interface.
        if (!(context instanceof SwipeRefreshLayout.OnRefreshListener)) {
            throw new RuntimeException(context + " must implement SwipeRefreshLayout.OnRefreshListener");
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Callable from any thread: off the main thread it reposts itself to the swipe layout's queue
     * and returns, so the second call does all the work, including the activity spinner. Before
     * onCreateView the swipe layout is null and only the spinner branch runs. Starting a load
     * hides the empty message and refresh button; stopping restores nothing here, since
     * setEmptyListView decides visibility.
     */
    public void setLoading(final boolean isLoading) {
        if (swipeRefreshLayout != null) {
            if(Looper.myLooper() != Looper.getMainLooper()) { // Re-run on the UI thread.
                swipeRefreshLayout.post( () -> setLoading(isLoading));
                return;
            }
            else {
                swipeRefreshLayout.setRefreshing(isLoading);
                if(isLoading) {
                    tvEmptyMsg.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.GONE);
                }
            }
        }
        if (getActivity() != null) {
            // Only the stop case touches the activity spinner; showing it is left to the caller.
            if (!isLoading)
                ((SectionFrontActivity) getActivity()).showProgressSpinner(false);
        }
    }

    public void loadSectionContent() {
        // Returns while detached; otherwise it reads rootView, so it must not run before
        // onCreateView.
        if (getContext() == null)
            return;

        SectionHandler.NewsSection section = SectionContentModel.getInstance().getSection();
        AppCompatImageView ivPreviewImage = rootView.findViewById(R.id.ivPreviewImage);

        // A non-empty icon URL is loaded with Glide using the application context; a null section
        // or a null or empty URL falls back to the bundled app icon.
        if (section != null && section.mIconUrl != null && !(section.mIconUrl.length() == 0)) {
            Glide.with(MFApp.getContext())
                    .load(section.mIconUrl)
                    .into(ivPreviewImage);
        } else {
            AppCompatImageView appCompatImageView = rootView.findViewById(R.id.ivPreviewImage);
            appCompatImageView.setImageResource(R.drawable.app_icon);
        }

        final ArrayList<ContentTable.ContentItem> contentItems = SectionContentModel.getInstance().getContentList();
        // With no items the empty view is shown and the existing adapter, if any, stays attached
        // but hidden.
        if (contentItems == null || contentItems.size() == 0) {
            setEmptyListView(true);
        } else {
            // Populate the section list.
            setEmptyListView(false);
            // Unregisters the previous adapter first, so only the newest adapter remains an
            // observer of the player model.
            if(audioSectionAdapter != null) {
                AudioPlayerViewModel.getInstance().deleteObserver(audioSectionAdapter);
                audioSectionAdapter = null;
            }
            audioSectionAdapter = new AudioSectionAdapter(getContext(), this);

            recyclerView.setAdapter(audioSectionAdapter);
            // New content always starts at the top of the list.
            recyclerView.scrollToPosition(0);
        }

        // Reached on both branches, so every load ends the refreshing state and the activity
        // spinner.
        setLoading(false);
    }

    /**
     * Pushes every item of the current section into the shared audio library, then has the
     * activity copy the library into its play queue; requireActivity throws if the fragment is
     * detached.
     */
    private void addAudioItemsToAudioLibrary() {
        ArrayList<ContentTable.ContentItem> contentItems = SectionContentModel.getInstance().getContentList();
        SectionHandler.NewsSection section = SectionContentModel.getInstance().getSection();

        AudioLibrary.getInstance().addSectionAudioItems(section, contentItems);
        ((SectionFrontActivity)requireActivity()).addAudioLibraryItemsToPlayQueue();
    }

    public void scrollToTop() {
        ArrayList<ContentTable.ContentItem> contentList = SectionContentModel.getInstance().getContentList();
        // Scrolls only when there is content, and only once the list view exists, since it is null
        // before onCreateView.
        if (contentList != null && contentList.size() > 0) {
            if (recyclerView != null)
                recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Exactly one of the list or the empty message plus refresh button is visible at a time.
     */
    private void setEmptyListView(boolean show) {
        Log.d("MF", "SectionFrontFragment.setEmptyListView(" + show + ")");
        // Show a custom empty list view.
        if (show) {
            recyclerView.setVisibility(View.GONE);
            tvEmptyMsg.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.GONE);
            tvEmptyMsg.setVisibility(View.GONE);
        }
    }

    private void sendPlaybackRequest(ContentTable.ContentItem contentItem, String audioUrl, String caption) {
        Log.d(getClass().getName(), "sendPlaybackRequestToPlayer()");

        // A downloaded URL plays even offline; a URL that is not downloaded is refused when the
        // device is offline or the fragment has no activity. For example, a downloaded episode
        // with no network skips the snackbar and goes to the player.
        if (!AudioDownloadsModel.getInstance().isDownloaded(audioUrl) && (
                    (!MFApp.isOnline() || getActivity() == null))  ){
            UIUtils.showSnackbarWithDismissAction(rootView, "Device offline!");
        }
        else {
            try {
                // The bottom-sheet player is looked up by its container id; if it has not been
                // added yet, playback is skipped but analytics below still run.
                AudioPlayerBottomSheetFragment bottomSheetFragment = (AudioPlayerBottomSheetFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.common_audio_player_fragment_container);
                if (bottomSheetFragment != null) {
                    bottomSheetFragment.playAudio(audioUrl, false);
                }

                // The event uses the section of the item itself and is only logged when that
                // section id resolves.
                SectionHandler.NewsSection section = SectionHandler.getSection(contentItem.getSectionID());
                if (section != null) {
                    FBAnalytics.EventBuilder builder = new FBAnalytics.EventBuilder();
                    builder.setEventName("AudioPlayed");
                    builder.add(FBAnalytics.Param.CONTENT_URL, audioUrl)
                            .add(FBAnalytics.Param.SECTION_NAME, section.mLabel)
                            .add(FBAnalytics.Param.VIDEO_TITLE, contentItem.getTitle())
                            .add(FBAnalytics.Param.SOURCE_ARTICLE_URL, audioUrl)
                            .add("method","SectionFront")
                            .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                            .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform));
                    FBAnalytics.logEvent(builder.build());
                }

            } catch(Exception e) {
                e.printStackTrace();
            }
            // These run even if the try block failed, so subscriber status and the page view are
            // recorded for each accepted request.
            AnalyticsManager.setUserSubscriberStatus(Subscription.getStatusForAnalytics(contentItem));

            // Unlike the event above, the page view uses the label of the currently shown section,
            // not the item's own section.
            AnalyticsManager.logPageView(getContext(), caption, audioUrl,
                     SectionContentModel.getInstance().getSection().mLabel,
                    contentItem.getAuthor());
            // Redraws the rows so the now-playing state is reflected.
            refreshRecyclerView();
        }
    }

    /**
     * Adapters must be notified on the UI thread, so calls from the download worker thread or
     * observer callbacks are posted to rootView; notifyDataSetChanged redraws every row.
     */
    private void refreshRecyclerView() {
        if (recyclerView.getAdapter() != null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                rootView.post(() -> recyclerView.getAdapter().notifyDataSetChanged());
            } else {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    private void requestAudioDownload(AudioDownloadsTable.AudioDownloadItem audioDownloadItem) {
        // Proceeds only when Utils reports more than 200 in that method's units; otherwise the
        // low-memory dialog is shown and nothing is queued.
        if (Utils.getAvailableInternalMemorySize() > 200) {
            // Enqueuing runs on a named background thread; the Starting download snackbar is shown
            // right after start(), before the enqueue has finished or failed.
            new Thread("requestAudioDownload()") {
                @Override
                public void run() {
                    try {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(audioDownloadItem.getAudioUrl()));
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                        request.setDescription(rootView.getContext().getString(R.string.launcher_app_label));
                        request.setTitle(audioDownloadItem.getTitle() + " - " + audioDownloadItem.getDescription());
                        // A random UUID becomes the file name under the app's external Downloads
                        // directory, and that same string is the local-path key used later by
                        // deleteDownloadedAudio and cancelAudioDownload.
                        UUID fileUUID = UUID.randomUUID();
                        String localFilePath = String.valueOf(fileUUID);
                        audioDownloadItem.setLocalFilePath(localFilePath);
                        request.setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS, localFilePath);
                        Log.d("FilePath", Environment.DIRECTORY_DOWNLOADS);
                        request.setVisibleInDownloadsUi(true);

                        long downloadId = ((DownloadManager) MFApp.getContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                        // The DownloadManager id is kept so cancelAudioDownload can remove the
                        // system download later.
                        audioDownloadItem.setDownloadId(downloadId);
                        // The item is recorded only after a successful enqueue; on any exception
                        // nothing is recorded and the failure snackbar is posted back to the UI
                        // thread.
                        AudioDownloadsModel.getInstance().addDownload(audioDownloadItem);
                        refreshRecyclerView();

                    } catch (Exception e) {
                        e.printStackTrace();
                        rootView.post(() -> UIUtils.showSnackbarWithAutoDismiss(rootView, "Download failed"));
                    }
                }
            }.start();
            UIUtils.showSnackbarWithAutoDismiss(rootView, "Starting download...");
        } else {
            // getContext() is cast to Activity because the dialog helper takes an Activity.
            Utils.showDialog((Activity) getContext(),
                    rootView.getContext().getString(R.string.low_memory_title),
                    rootView.getContext().getString(R.string.low_memory_text),
                    null,
                    rootView.getContext().getString(android.R.string.ok),
                    null, null);
        }
    }

    //-----------------------------------------------------------------------------------------
    // Audio Adapter callbacks

    @Override
    public RecyclerView getRecyclerView() {
        // Lets the adapter reach the list it is attached to.
        return recyclerView;
    }

    @Override
    public void playAudio(ContentTable.ContentItem contentItem, int mediaIndex) {
        // Add all playable audio items on this section front to the audio library.
        addAudioItemsToAudioLibrary();

        String caption = null;
        String audioUrl;
        // With a media array the URL and caption come from the object at mediaIndex; an index past
        // the end or a JSON null leaves audioUrl null. For example, index 2 in a two-item array
        // gives null. optString returns an empty string for a missing key, so a present object may
        // still yield an empty URL.
        if (contentItem.getMediaCount() > 0) {
            audioUrl = null;
            try {
                JSONArray mediaArray = new JSONArray(contentItem.getMediaList());
                if (mediaArray.length() > mediaIndex && !mediaArray.isNull(mediaIndex)) {
                    JSONObject mediaObject = mediaArray.getJSONObject(mediaIndex);
                    audioUrl = mediaObject.optString("media");
                    caption = mediaObject.optString("caption");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Check for simple single-item audio story without a media array.
            audioUrl = contentItem.getUri();
            caption = contentItem.getTitle();
        }

        String nowPlayingAudioUrl = AudioPlayerViewModel.getInstance().getNowPlayingAudioUrl();

        // Tapping the track that is already playing toggles play or pause instead of restarting
        // it, and skips the subscription check.
        if (audioUrl != null && audioUrl.equals(nowPlayingAudioUrl) && getActivity() != null) {
            // Toggle play/pause.
            AudioPlayerBottomSheetFragment bottomSheetFragment = (AudioPlayerBottomSheetFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.common_audio_player_fragment_container);
            if (bottomSheetFragment != null) {
                bottomSheetFragment.togglePlayPause();
            }
        } else {
            // Validate the subscription before allowing play.
            String finalAudioUrl = audioUrl;
            String finalCaption = caption;
            // The check answers on its own thread, so the observer is registered before it starts.
            SubscriptionManager.getInstance().addObserver((o, arg) -> {
                        // Only a true answer continues; on false nothing plays and no message is
                        // shown here.
                        if ((boolean) arg) {
                            AudioPlayerViewModel.getInstance().setSubscriptionValidated(true);
                            if (getActivity() != null) {
                                // Delay playback when the player UI has just been created.
                                if (((SectionFrontActivity) getActivity()).createAudioPlayerUI()) {
                                    // 500 ms gives a freshly created player UI time to be added
                                    // before sendPlaybackRequest looks it up by container id;
                                    // without the delay the lookup may find nothing and the URL
                                    // would not reach the player.
                                    rootView.postDelayed(() -> sendPlaybackRequest(contentItem, finalAudioUrl, finalCaption), 500);
                                } else {
                                    sendPlaybackRequest(contentItem, finalAudioUrl, finalCaption);
                                }
                            }
                        }
                    });
            // Runs after the observer is registered, so an answer delivered from another thread
            // cannot arrive before anyone is listening.
            SubscriptionManager.getInstance().validateSubscription(getActivity(), contentItem);
        }
    }

    @Override
    public void downloadAudio(ContentTable.ContentItem contentItem, int mediaIndex) {

        // Offline taps only show the snackbar. Online, only a status of 2 from
        // Subscription.getStatus proceeds; any other value opens the login page instead.
        if (MFApp.isOnline()) {
            int status = Subscription.getStatus(getContext(), contentItem);
            if (status == 2) {
                String audioUrl = "";
                String title = "";
                String thumbnailUrl = "";
                // An index of -1 means the item itself is the audio, using its URI, title and
                // icon; otherwise the fields come from that media object, and a bad index leaves
                // them empty.
                if (mediaIndex != -1) {
                    try {
                        JSONArray mediaArray = new JSONArray(contentItem.getMediaList());
                        if (mediaArray.length() > mediaIndex && !mediaArray.isNull(mediaIndex)) {
                            JSONObject mediaObject = mediaArray.getJSONObject(mediaIndex);
                            audioUrl = mediaObject.optString("media");
                            title = mediaObject.optString("caption");
                            thumbnailUrl = mediaObject.optString("thumbnail");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    title = contentItem.getTitle();
                    audioUrl = contentItem.getUri();
                    thumbnailUrl = contentItem.getIconPath();
                }

                if (!TextUtils.isEmpty(audioUrl)) {
                    // Thumbnail fallback order is media thumbnail, then the item's icon path if
                    // not null, then the section icon. For example, a media object without a
                    // thumbnail key yields an empty string and so takes the item's icon path.
                    if (TextUtils.isEmpty(thumbnailUrl) && contentItem.getIconPath() != null) {
                        thumbnailUrl = contentItem.getIconPath();
                    } else if (TextUtils.isEmpty(thumbnailUrl)) {
                        thumbnailUrl = SectionContentModel.getInstance().getSection().mIconUrl;
                    }

                    AudioDownloadsTable.AudioDownloadItem audioDownloadItem = new AudioDownloadsTable.AudioDownloadItem();
                    audioDownloadItem.setSectionId(SectionContentModel.getInstance().getSection().mSectionId);
                    audioDownloadItem.setTitle(contentItem.getTitle());
                    audioDownloadItem.setAudioUrl(audioUrl);
                    // The item title is stored as the title and the media caption as the
                    // description; requestAudioDownload joins them as the system download title.
                    audioDownloadItem.setDescription(title);
                    audioDownloadItem.setAssetId(contentItem.getAssetId());
                    audioDownloadItem.setAuthor(contentItem.getAuthor());
                    audioDownloadItem.setPubDate(contentItem.getPubDate());
                    audioDownloadItem.setModifiedDate(contentItem.getModifiedPubDate());
                    audioDownloadItem.setThumbnailUrl(thumbnailUrl);
                    audioDownloadItem.setUseDateOffset(contentItem.getUseOffset());

                    // Returns right away, so the analytics below are logged whether or not the
                    // enqueue later succeeds.
                    requestAudioDownload(audioDownloadItem);

                    SectionHandler.NewsSection section = SectionContentModel.getInstance().getSection();

                    FBAnalytics.EventBuilder builder = new FBAnalytics.EventBuilder();
                    builder.setEventName("AudioAction");
                    builder.add(FBAnalytics.Param.CONTENT_URL, audioUrl)
                            .add(FBAnalytics.Param.SECTION_NAME, section.mLabel)
                            .add(FBAnalytics.Param.VIDEO_TITLE, contentItem.getTitle())
                            .add(FBAnalytics.Param.SOURCE_ARTICLE_URL, audioUrl)
                            .add("method","Download")
                            .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                            .add(FBAnalytics.Param.PLATFORM, MFApp.getContext().getResources().getString((R.string.platform)));
                    FBAnalytics.logEvent(builder.build());

                    // The podcast-download event is sent only when the callback singleton exists;
                    // station name, market and genres stay empty strings if no station is found.
                    if (LibMParticleCallback.getInstance()!= null){
                        StationsModel stations = StationsModel.getInstance();
                        String stationName = "";
                        String genresString = "";
                        String market = "";
                        if (stations != null) {
                            Station station = stations.getStationForThisApp();
                            if(station != null)
                            {
                                stationName = station.getCallLettersCurrent();
                                market = station.getLocation();
                                genresString = station.getGenresListAsString();
                            }
                        }
                        LibMParticleCallback.getInstance().logPodcastDownload(LoginManager.isLoggedIn(),stationName,contentItem.getTitle(),market,genresString,section.mLabel);
                    }
                } else {
                    // An empty URL means nothing is downloaded or logged, only this toast.
                    Toast.makeText(getContext(), R.string.invalid_file_format, Toast.LENGTH_SHORT).show();
                }

            }
            else {
                // Not authorized: ask the user to log in.
                LoginManager.showLoginPage(getActivity(), false);
            }
        } else {
            UIUtils.showSnackbarWithDismissAction(rootView, "Device offline!");
        }
        // Runs on every path, including offline and unauthorized, so row state is always redrawn.
        refreshRecyclerView();
    }

    @Override
    public void deleteDownloadedAudio(String localFilePath) {
        // The local file path is the UUID name given at download time; an unknown path does
        // nothing but redraw.
        AudioDownloadsTable.AudioDownloadItem audioDownloadItem = AudioDownloadsModel.getInstance().getDownloadInfo(localFilePath);
        if (audioDownloadItem != null) {
            SectionHandler.NewsSection section = SectionHandler.getSection(audioDownloadItem.getSectionId());
            FBAnalytics.EventBuilder builder = new FBAnalytics.EventBuilder();
            builder.setEventName("AudioAction");
            // The delete event is skipped when the section id no longer resolves, but the download
            // is still deleted.
            if(section != null)
            {
                builder.add(FBAnalytics.Param.CONTENT_URL, audioDownloadItem.getAudioUrl())
                        .add(FBAnalytics.Param.SECTION_NAME, section.mLabel)
                        .add(FBAnalytics.Param.VIDEO_TITLE, audioDownloadItem.getTitle())
                        .add(FBAnalytics.Param.SOURCE_ARTICLE_URL, audioDownloadItem.getAudioUrl())
                        .add("method","Delete Download")
                        .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                        .add(FBAnalytics.Param.PLATFORM, MFApp.getContext().getResources().getString((R.string.platform)));
                FBAnalytics.logEvent(builder.build());
            }
            AudioDownloadsModel.getInstance().deleteDownloadItem(localFilePath);
            UIUtils.showSnackbarWithAutoDismiss(rootView, "Download deleted");
        }
        refreshRecyclerView();
    }

    @Override
    public void cancelAudioDownload(String localFilePath) {
        AudioDownloadsTable.AudioDownloadItem audioDownloadItem = AudioDownloadsModel.getInstance().getDownloadInfo(localFilePath);
        if (audioDownloadItem != null) {
            // The record is removed from the model first, then the system download is removed by
            // the id saved when it was enqueued.
            AudioDownloadsModel.getInstance().deleteDownloadItem(localFilePath);
            ((DownloadManager) MFApp.getContext().getSystemService(Context.DOWNLOAD_SERVICE)).remove(audioDownloadItem.getDownloadId());
            UIUtils.showSnackbarWithAutoDismiss(rootView, "Download cancelled");
        }
        refreshRecyclerView();
    }

    @Override
    public void update(Observable observable, Object obj) {
        // Only Boolean notifications from the player model redraw the list; other observables or
        // payloads are ignored. refreshRecyclerView handles notifications arriving off the main
        // thread.
        if (observable instanceof AudioPlayerViewModel) {
            if (obj instanceof Boolean) {
                refreshRecyclerView();
            }
        }
    }
}
