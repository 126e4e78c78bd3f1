/*
 * Drives the My Home feed of a RecyclerView from one flat list holding alerts, NewsSection rows,
 * ContentItem stories, Integer row markers, an "ADD_SECTION" string and NativeAdCellInfo ad cells.
 * getItemViewType turns each entry into a RowType, onCreateViewHolder inflates the matching
 * holder, and each holder reads the shared list again by its binding position. setData copies the
 * model's list, asks for up to five banner ads and starts a native ad chain in which each received
 * or failed ad leads to a retry or a request for the next cell. Received native ads are spliced
 * into the list, and banner views are handed out to banner rows in turn. Holders report taps and
 * media events through OnAdapterCallbackListener.
 */
package com.calvabex.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.ads.AdUtils;
import com.calvabex.ads.DfpNativeAdProvider;
import com.calvabex.ads.NativeAdCellInfo;
import com.calvabex.ads.NativeAdProperties;
import com.calvabex.ads.NtvNativeAdProvider;
import com.calvabex.ads.PrerollAdProperties;
import com.calvabex.alerttable.AlertTableItem;
import com.calvabex.audio.AudioPlayerViewModel;
import com.calvabex.database.ContentTable;
import com.calvabex.debugutils.WhizDebugAnalytics;
import com.calvabex.exoplayer.InlineVideoPlayer;
import com.calvabex.exoplayer.VideoInfo;
import com.calvabex.exoplayer.WhizVideoPlayer;
import com.calvabex.mflib_common.R;
import com.calvabex.model.WeatherDataModel;
import com.calvabex.myhome_section.MyHomeSectionModel;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.AdClickListener;
import com.calvabex.presenter.AdReceivedListener;
import com.calvabex.stations.Station;
import com.calvabex.stations.StationsModel;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.ArticleTimeStamp;
import com.calvabex.utils.DrawableUtils;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionImageDownloaderTask;
import com.calvabex.utils.SectionImageDownloaderTaskManager;
import com.calvabex.weather.HourlyForecastViewAdapter;
import com.calvabex.weather.Weather;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
  Adapter class for My Home Section
 */
public class MyHomeSectionAdapter extends RecyclerView.Adapter implements AdReceivedListener, AdClickListener {

    /**
     * View types shared by getItemViewType, onCreateViewHolder and onBindViewHolder. An Integer
     * entry in the content list is returned as its own view type, and a NativeAdCellInfo's
     * getAdTemplate() value is returned unchanged, so whoever builds the list must use exactly
     * these numbers. SOURCE retention means the IntDef is only a compile-time lint aid and nothing
     * is checked at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RowType.UNKNOWN, RowType.ALERT_ITEM, RowType.ALERT_BUTTON_GROUP, RowType.ALERT_LIST_GROUP, RowType.LIST_HEADER, RowType.SECTION_HEADER,
            RowType.FEATURE_STORY, RowType.SMALL_STORY, RowType.WEATHER, RowType.MEDIA_ITEM, RowType.BANNER_AD_CELL,
            RowType.NATIVE_AD_CELL_STORY, RowType.NATIVE_AD_CELL_PHOTO, RowType.OTHER_SECTION, RowType.ADD_SECTIONS,
            RowType.LIVE_AUDIO_SECTION, RowType.STATIONS_SECTION, RowType.VIDEO_SECTION, RowType.CHILD_SECTION,
            RowType.EMPTY_CELL, RowType.MORE_SECTION_HEADER, RowType.MORE_OTHER_SECTION_HEADER, RowType.MORE_SECTION_PARENT, RowType.MORE_SECTION_CHILD, RowType._LAST_ITEM
    })
    public @interface RowType {
        // Returned by getItemViewType for positions outside the list and for entries of an
        // unrecognised class; onCreateViewHolder has no case for it, so it falls to the default
        // list-header layout.
        int UNKNOWN = 0;
        int ALERT_ITEM = 1;
        int ALERT_BUTTON_GROUP = 2;
        int ALERT_LIST_GROUP = 3;
        int LIST_HEADER = 4;
        // Used both for sections that have sub-sections and for sections of type 2 without
        // sub-sections, so one holder class serves both.
        int SECTION_HEADER = 5;
        int FEATURE_STORY = 6;
        int SMALL_STORY = 7;
        int WEATHER = 8;
        int MEDIA_ITEM = 9;
        // Besides Integer markers in the list, getContentItemType also returns this for any
        // content type it does not recognise, so such stories are drawn as banner rows.
        int BANNER_AD_CELL = 10;
        // Chosen through NativeAdCellInfo.getAdTemplate(); NativeAdViewHolder uses it to pick the
        // small-story ad layout, and any other template gets the media ad layout.
        int NATIVE_AD_CELL_STORY = 11;
        int NATIVE_AD_CELL_PHOTO = 12;
        int OTHER_SECTION = 13;
        int ADD_SECTIONS = 14;
        // Has no case of its own in onCreateViewHolder, so a row of this type gets the list-header
        // holder from the default branch.
        int EMPTY_CELL = 15;
        int LIVE_AUDIO_SECTION = 16;
        int STATIONS_SECTION = 17;
        int VIDEO_SECTION = 18;
        int CHILD_SECTION = 19;
        int MORE_SECTION_HEADER = 20;
        int MORE_OTHER_SECTION_HEADER = 21;
        int MORE_SECTION_PARENT = 22;
        int MORE_SECTION_CHILD = 23;
        // Creates LastItemViewHolder, a holder whose layout is never bound to data; the value sits
        // apart from the numbered sequence above.
        int _LAST_ITEM = 999;
    }

    /**
     * Ad settings read from NativeAdProperties.getInstance(); the constructor applies the My Home
     * section's native ad JSON on top before any ads are set up, and canShowAds, canShowDfpAds and
     * canShowNativoAds gate which providers are created.
     */
    private final NativeAdProperties nativeAdProperties;
    /**
     * Round-robin cursor into arrBannerAdViews. Each banner bind that places an ad moves it on by
     * one and wraps it to 0 at the array length, so consecutive banner rows show different ads
     * when several have arrived.
     */
    private int nextBannerAdIndex = 0;
    /**
     * Slots for received banner ad views, filled in arrival order by onBannerAdReceived. It is
     * null when the list has no banner markers, and setupBannerAds replaces it with a fresh empty
     * array on every setData or reloadAds.
     */
    private View[] arrBannerAdViews;
    /**
     * The only data the adapter and all inner holders read. setData clears and refills it, and
     * insertNativeAd adds ad cells and may drop a story, so positions held elsewhere, such as in
     * NativeAdCellInfo, must follow those changes.
     */
    private final ArrayList<Object> myHomeSectionContentList;
    private final Context mContext;
    /**
     * A single worker thread, so native ad prefetches run one at a time, in submission order, off
     * the caller's thread.
     */
    private final ExecutorService nativeAdRequestExecutor = Executors.newSingleThreadExecutor();
    private final OnAdapterCallbackListener adapterCallbackListener;
    /**
     * Read once from RemoteConfig at construction, so a later change of the "ShowLockIcon" flag
     * only takes effect in a new adapter.
     */
    private final boolean showLockIcon;

    /**
     * Both providers are created lazily in setupNativeAds. When the Dfp provider exists it is
     * preferred both for requests and for filling ad rows, and the other provider serves as
     * fallback.
     */
    private DfpNativeAdProvider dfpNativeAdProvider = null;
    private NtvNativeAdProvider ntvNativeAdProvider = null;


    /**
     * Field order matters here: the list must exist and the ad properties must be overridden
     * before setData runs, because setData fills the list and then reads nativeAdProperties to
     * decide which ad providers to create.
     */
    public MyHomeSectionAdapter(Context context, OnAdapterCallbackListener callbackListener) {
        mContext = context;
        adapterCallbackListener = callbackListener;

        myHomeSectionContentList = new ArrayList<>();
        showLockIcon = RemoteConfig.getBoolean("ShowLockIcon");
        // section type 17: My Home
        SectionHandler.NewsSection myHomeSection = SectionHandler.findSectionByType(17);
        nativeAdProperties = NativeAdProperties.getInstance();
        // When no section of type 17 is found, the ad properties keep whatever values getInstance
        // returned.
        if (myHomeSection != null) {
            nativeAdProperties.sectionOverride(myHomeSection.mNativeAdJson);
        }

        // Through setupNativeAds this may call adapterCallbackListener.getRecyclerView(), so the
        // listener must be non-null and able to return the RecyclerView while the adapter is still
        // being constructed.
        setData();
    }

    /**
     * Rebuilds the rows from MyHomeSectionModel and restarts both ad flows. It does not notify
     * RecyclerView itself, so callers must notify after it returns. With no model instance it
     * returns at once and keeps the rows it had.
     */
    public void setData() {
        Log.d("MFDEBUG", getClass().getSimpleName() + "::setData() START");
        if (MyHomeSectionModel.getInstance() == null) {
            return;
        }

        Log.d("MFDEBUG", getClass().getSimpleName() + "::setData() clear OLD data if any");
        // Cleared first so a refresh never mixes rows, or native ad cells, from an earlier load
        // with the new content.
        myHomeSectionContentList.clear();

        ArrayList list = MyHomeSectionModel.getInstance().getContentList();
        // A null list from the model leaves the adapter empty, but the ad setup below still runs
        // and simply finds no markers.
        if (list != null) {
            Log.d("MFDEBUG", getClass().getSimpleName() + "::setData() adding new data into the adapter");
            myHomeSectionContentList.addAll(list);
        }

        // Must follow the copy: setupBannerAds scans the new list for BANNER_AD_CELL markers, and
        // the native chain requests ads for positions that refer to this list.
        setupBannerAds();
        setupNativeAds();

        Log.d("MFDEBUG", getClass().getSimpleName() + "::setData() RETURN");
    }

    /**
     * Restarts banner and native ad requests for the rows already loaded, without reloading
     * content. The banner array is replaced by an empty one, so banner rows only get new views as
     * onBannerAdReceived fills it again.
     */
    public void reloadAds() {
        setupBannerAds();
        setupNativeAds();
    }

    /**
     * Only the Dfp provider is released here; the other provider and the banner views are not
     * touched.
     */
    public void destroyAds() {
        if (dfpNativeAdProvider != null) {
            dfpNativeAdProvider.destroy();
        }
    }

    /**
     * Returns null both when position is past the end and when the entry there is not a story,
     * which is what ends the scan of a section's story run in checkDuplicates.
     */
    private ContentTable.ContentItem getContentItem(ArrayList list, int position) {
        ContentTable.ContentItem contentItem = null;
        if (position < list.size()) {
            Object object = list.get(position);
            if (object instanceof ContentTable.ContentItem) {
                contentItem = (ContentTable.ContentItem) object;
            }
        }
        return contentItem;
    }

    /**
     * Compares the story only with the single entry at position, matching on either URI or asset
     * id through TextUtils.equals, under which two null values count as equal. It returns that
     * position on a match and 0 otherwise; 0 can serve as "none" because callers pass at least 1.
     */
    private int hasDuplicates(ArrayList list, ContentTable.ContentItem contentItem, int position) {
        int ret = 0;
        Object object = list.get(position);
        if (object instanceof ContentTable.ContentItem) {
            ContentTable.ContentItem nextContentItem = (ContentTable.ContentItem) object;
            if (TextUtils.equals(contentItem.getUri(), nextContentItem.getUri()) || TextUtils.equals(contentItem.getAssetId(), nextContentItem.getAssetId())) {
                return (position);
            }
        }
        return (ret);
    }

    /**
     * Debug check over each section's run of stories. For every NewsSection it walks the stories
     * that follow and compares each with its immediate neighbour, logging and reporting matches
     * through WhizDebugAnalytics. Example: for [Section, A, B, B2, Section2] where B2 shares B's
     * asset id, the pass at index 2 reports Index-1 2 and Index-2 3.
     */
    private void checkDuplicates(ArrayList list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (int position = 0; position < list.size(); position++) {
            Object object = list.get(position);
            if (object instanceof SectionHandler.NewsSection) {
                SectionHandler.NewsSection section = (SectionHandler.NewsSection) object;
                // Steps past the header so the scan starts at the first story; the outer loop
                // still visits those stories afterwards but only acts on NewsSection entries.
                position++;
                int findDuplicate = position;
                boolean isFound = false;
                while (true) {
                    ContentTable.ContentItem contentItem = getContentItem(list, findDuplicate);
                    if (contentItem == null) {
                        break;
                    }
                    // Each story is compared only with the next entry, so a repeat separated by
                    // another story is not reported.
                    int duplicatePosition = hasDuplicates(list, contentItem, findDuplicate + 1);
                    if (duplicatePosition > 0) {
                        isFound = true;
                        Log.d("MFDEBUG", getClass().getSimpleName() + "::checkDuplicates: DUPLICATE FOUND:");
                        Log.d("MFDEBUG", "SECTION NAME: " + section.mLabel);
                        Log.d("MFDEBUG", "SECTION URL: " + section.mUrl);
                        Log.d("MFDEBUG", "ARTICLE TITLE: " + contentItem.getTitle());
                        Log.d("MFDEBUG", "DUPLICATE URL: " + contentItem.getUri());
                        Log.d("MFDEBUG", "DUPLICATE GUID: " + contentItem.getAssetId());
                        WhizDebugAnalytics.logError("Section", section.mLabel,
                                "Section Url", section.mUrl,
                                "Article Title", contentItem.getTitle(),
                                "Article Url", contentItem.getUri(),
                                "Guid", contentItem.getAssetId(),
                                "Index-1", String.valueOf(findDuplicate),
                                "Index-2", String.valueOf(duplicatePosition));

                    }
                    findDuplicate++;
                }
                if (!isFound) {
                    Log.d("MFDEBUG", getClass().getSimpleName() + "::checkDuplicates: NO DUPLICATES for " + section.mLabel);
                }

            }
        }
    }


    /**
     * Counts Integer markers equal to BANNER_AD_CELL and starts a banner ad waterfall for each of
     * the first five, passing the marker's list index so onBannerAdReceived can refresh that row.
     * Example: seven markers give five requests and a five-slot array; no markers leave the array
     * null, and banner holders then stay empty.
     */
    private void setupBannerAds() {
        // section type 17: My Home
        SectionHandler.NewsSection section = SectionHandler.findSectionByType(17);
        int count = 0;
        for (int i = 0; i < myHomeSectionContentList.size(); i++) {
            Object object = myHomeSectionContentList.get(i);
            if (object instanceof Integer) {
                int rowType = (Integer) object;
                if (rowType == RowType.BANNER_AD_CELL) {
                    count++;
                    if (count <= 5) { //max 5 banner ads
                        AdUtils.initBannerAdWaterFall(mContext, section, this, false, i);
                    }
                }
            }

        }
        // Caps the slot count at five to match the number of requests made; later markers share
        // those views through the round-robin in BannerAdViewHolder.
        count = Math.min(count, 5);
        // Dropped before the new array is sized, so views received for the old list are no longer
        // handed out.
        arrBannerAdViews = null;
        if (count > 0) {
            arrBannerAdViews = new View[count];
        }
    }


    /**
     * Creates the native ad providers on first need and restarts the request chain from the
     * model's first ad cell. Nothing at all happens when nativeAdProperties says ads cannot be
     * shown. Providers, once created, are kept across later calls.
     */
    private void setupNativeAds() {
        if (!nativeAdProperties.canShowAds()) {
            return;
        }

        if (dfpNativeAdProvider == null && nativeAdProperties.canShowDfpAds()) {
            dfpNativeAdProvider = new DfpNativeAdProvider(mContext, this);
        }

        // Runs before the creation check below, so only an existing provider from an earlier setup
        // has its cached ads dropped; a provider created in this call starts empty anyway.
        if (ntvNativeAdProvider != null) {
            ntvNativeAdProvider.invalidateCachedAds(nativeAdProperties);
        }

        if (ntvNativeAdProvider == null && nativeAdProperties.canShowNativoAds()) {
            // This provider is given the RecyclerView from the listener and has its listener set
            // separately; the Dfp provider takes the adapter in its constructor instead.
            ntvNativeAdProvider = new NtvNativeAdProvider(mContext, adapterCallbackListener.getRecyclerView());
            ntvNativeAdProvider.setAdReceivedListener(this);
        }

        // Starts the chain; each later request is made from the received or failed callbacks, so
        // at most one request is driven by the chain at a time.
        requestFirstNativeAd();
    }


    //this method is for initial request of the first native ad in the list
    public void requestFirstNativeAd() {
        // Positions in the model's NativeAdCellInfo objects are used directly as indexes into
        // myHomeSectionContentList by insertNativeAd, so the model and this list must describe the
        // same order.
        if (MyHomeSectionModel.getInstance() == null) {
            return;
        }

        NativeAdCellInfo nativeAdCellInfo = MyHomeSectionModel.getInstance().getFirstNativeAdCellInfo();
        if (nativeAdCellInfo != null) {
            requestNativeAd(nativeAdCellInfo);//request add at 1st available position
        }
    }


    /**
     * Provider callback for a filled ad. The ad cell is spliced into the list first, and only then
     * is the model asked for the next cell after this position, so the lookup runs after any index
     * update insertNativeAd makes in the model.
     */
    @Override
    public void onNativeAdReceived(int adType, int adapterPosition) {
        Log.d(getClass().getName(), "onNativeAdReceived() for position: " + adapterPosition);
        insertNativeAd(adapterPosition);
        // The next request is chained from here, which is what keeps native ad requests serial
        // rather than all at once.
        NativeAdCellInfo nativeAdCellInfo = MyHomeSectionModel.getInstance().getNextNativeAdCellInfo(adapterPosition);
        if (nativeAdCellInfo != null) {
            Log.d("", getClass().getSimpleName() + "::onNativeAdReceived: Now requesting ad for position: " + nativeAdCellInfo.getAdapterPosition());
            requestNativeAd(nativeAdCellInfo);
        }
    }


    /**
     * Queues one prefetch on the single-thread executor. The Dfp provider is used when it exists,
     * otherwise the other provider; when neither exists the task does nothing and no callback
     * follows from this request.
     */
    private void requestNativeAd(NativeAdCellInfo nativeAdCellInfo) {
        Log.d("", getClass().getSimpleName() + "::requestNativeAd: " + nativeAdCellInfo.getAdapterPosition());
        // The provider fields are read when the task runs, not when it is queued, so providers
        // created in between are used.
        nativeAdRequestExecutor.submit(() -> {
            if (dfpNativeAdProvider != null) {
                    dfpNativeAdProvider.prefetchAd(nativeAdProperties, nativeAdCellInfo.getAdapterPosition(), nativeAdCellInfo.getSectionName());
            } else if (ntvNativeAdProvider != null) {
                    ntvNativeAdProvider.prefetchAd(nativeAdProperties, nativeAdCellInfo.getAdapterPosition());
            }
        });
    }


    /**
     * After an ad type 1 failure, the same position is tried again with ad type 2 when that provider
     * exists and the model still has the cell, and the chain only moves on if that attempt calls
     * back again. Any other failure skips to the next ad cell.
     */
    @Override
    public void onNativeAdFailedToLoad(int adType, int adapterPosition) {
        // ad type 1: DFP; on failure fall back to ad type 2
        if (adType == 1 && ntvNativeAdProvider != null && MyHomeSectionModel.getInstance().getNativeAdCellInfo(adapterPosition) != null) {
            // Retry path: the same position gets a second try from the second provider, and the
            // chain only moves on when that attempt reports back through one of the callbacks.
            Log.d("", getClass().getSimpleName() + "::onNativeAdFailedToLoad: DFP");
            requestNativeAdOfType(2, adapterPosition);
        } else {
            Log.d("", getClass().getSimpleName() + "::onNativeAdFailedToLoad: FACEBOOK- position=" + adapterPosition);
            // Past the retry, the failed cell is skipped and the model's next cell after this
            // position is requested, so one failure does not stop later ads.
            NativeAdCellInfo nativeAdCellInfo = MyHomeSectionModel.getInstance().getNextNativeAdCellInfo(adapterPosition);
            if (nativeAdCellInfo != null) {
                Log.d("", getClass().getSimpleName() + "::onNativeAdFailedToLoad: Now requesting ad for position: " + nativeAdCellInfo.getAdapterPosition());
                requestNativeAd(nativeAdCellInfo);
            }
        }
        Log.d("", getClass().getSimpleName() + "::onNativeAdFailedToLoad: FACEBOOK");
    }


    /**
     * Prefetches directly on the calling thread, not through the executor. Only ad type 2 is
     * handled; any other type, a missing provider or a cell the model no longer holds makes this a
     * no-op.
     */
    private void requestNativeAdOfType(int adType, final int adapterPosition) {
        Log.d("", getClass().getSimpleName() + "::requestNativeAdOfType: " + adapterPosition + ", AdType: " + adType);
        if (adType == 2) {
            if (ntvNativeAdProvider != null) {
                if (MyHomeSectionModel.getInstance().getNativeAdCellInfo(adapterPosition) != null) {
                    ntvNativeAdProvider.prefetchAd(nativeAdProperties, adapterPosition);
                }
            }
        }
    }

    // Create and insert native ad cell when fetched
    private synchronized void insertNativeAd(int adapterPosition) {
        Log.d("", getClass().getSimpleName() + "::insertNativeAd: " + adapterPosition);
        /* STEP-1 Get the NativeAdCellInfo object from the model */
        if (myHomeSectionContentList == null || adapterPosition >= myHomeSectionContentList.size()) {
            // Ignores positions past the end, which can happen when the list was rebuilt after the
            // request went out.
            return;
        }
        Object object = myHomeSectionContentList.get(adapterPosition);
        // An ad already at this index means the cell was filled, so a repeated callback cannot
        // insert a second ad.
        if (object instanceof NativeAdCellInfo) {
            return;
        }
        // Ads are only placed where a story currently sits, so headers, alerts and markers are
        // never pushed aside by an ad.
        if (!(object instanceof ContentTable.ContentItem)) {
            return;
        }

        // The model must still know the cell; its NativeAdCellInfo object is what gets stored in
        // the list and later read back by NativeAdViewHolder.
        NativeAdCellInfo nativeAdCellInfo = MyHomeSectionModel.getInstance().getNativeAdCellInfo(adapterPosition);
        if (nativeAdCellInfo == null) {
            return;
        }

        /* STEP-2 Find the end of the group of consecutive content cells */
        int group_end = adapterPosition;
        // Walks forward while entries are stories or ad cells to find the last index of this story
        // group. Example: for [Header, S1, S2, S3, Header] with the ad at 1, group_end ends at 3.
        for (int i = adapterPosition + 1; i < myHomeSectionContentList.size(); i++) {
            Object obj = myHomeSectionContentList.get(i);
            if (obj instanceof ContentTable.ContentItem || obj instanceof NativeAdCellInfo) {
                group_end = i;
            } else {
                break;
            }
        }

        /* STEP-3 Insert the ad object to the cached list */
        if (group_end >= adapterPosition) {

            // Inserting at adapterPosition pushes the story that was there, and everything after
            // it, one index down.
            myHomeSectionContentList.add(adapterPosition, nativeAdCellInfo);

            // Keeps the group's length fixed by removing its last story, which now sits at
            // group_end + 1. Example: ad at 1 and group_end 3 gives stories at 2, 3 and 4, and
            // index 4 is removed; rows 1 through 4 changed, hence the count of 3 - 1 + 2 = 4.
            if (nativeAdCellInfo.shouldRemoveLastItem()) {
                // drop the last item of the group to keep its size
                myHomeSectionContentList.remove(group_end + 1);

                // No model index update is needed in this branch because the list length is
                // unchanged, so later positions still match.
                notifyItemRangeChanged(adapterPosition, group_end - adapterPosition + 2);
            } else {
                // update all the indices
                MyHomeSectionModel.getInstance().updateNativeAdIndicesMap(adapterPosition);

                // In this branch every later row moved down by one, which the model's index update
                // above reflects before RecyclerView is told of the insertion.
                notifyItemInserted(adapterPosition);
            }

        }
    }

    /**
     * Maps each RowType to a layout and holder class. The three alert types share AlertViewHolder
     * with different layouts, and native ad rows start as empty FrameLayouts that
     * NativeAdViewHolder fills at bind time.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case RowType.ALERT_ITEM:
                return new AlertViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_alert_item, parent, false));
            case RowType.ALERT_BUTTON_GROUP:
                return new AlertViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_alert_item_button_group, parent, false));
            case RowType.ALERT_LIST_GROUP:
                return new AlertViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_alert_item_list_group, parent, false));
            case RowType.SECTION_HEADER:
                return new SectionHeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_section_header_item, parent, false));
            case RowType.FEATURE_STORY:
                return new FeatureStoryViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_feature_story_item, parent, false));
            case RowType.SMALL_STORY:
                return new SmallStoryViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_small_story_item, parent, false));
            case RowType.MEDIA_ITEM:
                return new MediaItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_media_item, parent, false));
            case RowType.BANNER_AD_CELL:
                return new BannerAdViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_banner_ad_item, parent, false));
            // Both native templates use the same empty container; the template only decides which
            // ad layout is requested when the holder is bound.
            case RowType.NATIVE_AD_CELL_STORY:
                return new NativeAdViewHolder(new FrameLayout(parent.getContext()));
            case RowType.NATIVE_AD_CELL_PHOTO:
                return new NativeAdViewHolder(new FrameLayout(parent.getContext()));
            case RowType.WEATHER:
                return new WeatherViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_weather_item, parent, false));
            case RowType.OTHER_SECTION:
                return new OtherSectionViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_other_section_item, parent, false));
            case RowType.ADD_SECTIONS:
                return new AddSectionsViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_add_section_item, parent, false));
            case RowType.LIVE_AUDIO_SECTION:
                return new LiveAudioSectionViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_live_audio_section_item, parent, false));
            case RowType.STATIONS_SECTION:
                return new StationsViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_stations_section_item, parent, false));
            case RowType.VIDEO_SECTION:
                return new VideoSectionViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_video_section_item, parent, false));
            case RowType.CHILD_SECTION:
                return new ChildSectionViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_child_section_item, parent, false));
            case RowType.MORE_SECTION_HEADER:
                return new MoreForYouHeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_more_for_you_header_item, parent, false));
            case RowType.MORE_OTHER_SECTION_HEADER:
            case RowType.MORE_SECTION_PARENT:
                return new MoreSectionHeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_more_section_header_item, parent, false));
            case RowType.MORE_SECTION_CHILD:
                // The holder class is fixed when the holder is created, and RecyclerView reuses
                // holders by view type, so onBindViewHolder checks the holder's class rather than
                // the model flag.
                if (MyHomeSectionModel.getInstance() != null && MyHomeSectionModel.getInstance().isShowMoreImages()) {
                    return new ChildSectionViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.myhome_child_section_item, parent, false));
                } else {
                    return new MoreSectionViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.myhome_more_section_item, parent, false));
                }
            case RowType._LAST_ITEM:
                return new LastItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_list_last_item, parent, false));
            // UNKNOWN, EMPTY_CELL and any value without a case fall through to the list-header
            // layout together with LIST_HEADER.
            case RowType.LIST_HEADER:
            default:
                return new ListHeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.myhome_list_header_item, parent, false));
        }
    }

    /**
     * Recomputes the view type for the position and dispatches to the holder. Entries are checked
     * with instanceof before casting, so a mismatch leaves the row as it was. Types without a
     * case, such as ADD_SECTIONS, LIST_HEADER and _LAST_ITEM, are fully set up in their holders'
     * constructors.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < 0) {
            return;
        }
        switch (getItemViewType(position)) {
            case RowType.ALERT_ITEM:
            case RowType.ALERT_LIST_GROUP:
            case RowType.ALERT_BUTTON_GROUP:
                if (myHomeSectionContentList.get(position) instanceof AlertTableItem)
                    ((AlertViewHolder) holder).bindViewHolder((AlertTableItem) myHomeSectionContentList.get(position));
                break;
            case RowType.SECTION_HEADER:
                if (myHomeSectionContentList.get(position) instanceof SectionHandler.NewsSection) {
                    ((SectionHeaderViewHolder) holder).bindViewHolder((SectionHandler.NewsSection) myHomeSectionContentList.get(position));
                }
                break;
            // Story holders fetch their ContentItem themselves from the list by position instead
            // of being handed it.
            case RowType.FEATURE_STORY:
                ((FeatureStoryViewHolder) holder).bindViewHolder(position);
                break;
            case RowType.SMALL_STORY:
                ((SmallStoryViewHolder) holder).bindViewHolder(position);
                break;
            case RowType.MEDIA_ITEM:
                ((MediaItemViewHolder) holder).bindViewHolder(position);
                break;
            // The banner holder takes its view from the shared array, not from this position, so
            // any banner row can show any received ad.
            case RowType.BANNER_AD_CELL:
                Log.d("MF", "Trying to load banner ad: " + nextBannerAdIndex + " at position: " + position);
                ((BannerAdViewHolder) holder).bindViewHolder();
                break;
            case RowType.NATIVE_AD_CELL_STORY:
            case RowType.NATIVE_AD_CELL_PHOTO:
                Log.d("MF", "Trying to load native ad at position: " + position);
                ((NativeAdViewHolder) holder).bindViewHolder();
                break;
            case RowType.WEATHER:
                ((WeatherViewHolder) holder).bindViewHolder(position);
                break;
            case RowType.OTHER_SECTION:
                if (myHomeSectionContentList.get(position) instanceof SectionHandler.NewsSection) {
                    ((OtherSectionViewHolder) holder).bindViewHolder((SectionHandler.NewsSection) myHomeSectionContentList.get(position));
                }
                break;
            case RowType.LIVE_AUDIO_SECTION:
                if (myHomeSectionContentList.get(position) instanceof SectionHandler.NewsSection) {
                    ((LiveAudioSectionViewHolder) holder).bindViewHolder((SectionHandler.NewsSection) myHomeSectionContentList.get(position));
                }
                break;
            case RowType.STATIONS_SECTION:
                if (myHomeSectionContentList.get(position) instanceof SectionHandler.NewsSection) {
                    ((StationsViewHolder) holder).bindViewHolder((SectionHandler.NewsSection) myHomeSectionContentList.get(position));
                }
                break;
            case RowType.VIDEO_SECTION:
                if (myHomeSectionContentList.get(position) instanceof SectionHandler.NewsSection) {
                    ((VideoSectionViewHolder) holder).bindViewHolder((SectionHandler.NewsSection) myHomeSectionContentList.get(position));
                }
                break;
            case RowType.CHILD_SECTION:
                if (myHomeSectionContentList.get(position) instanceof SectionHandler.NewsSection) {
                    ((ChildSectionViewHolder) holder).bindViewHolder((SectionHandler.NewsSection) myHomeSectionContentList.get(position));
                }
                break;

            // A null section makes MoreSectionHeaderViewHolder show the fixed "OTHER" title.
            case RowType.MORE_OTHER_SECTION_HEADER:
                ((MoreSectionHeaderViewHolder) holder).bindViewHolder(null);
                break;
            case RowType.MORE_SECTION_PARENT:
                if (myHomeSectionContentList.get(position) instanceof SectionHandler.NewsSection) {
                    ((MoreSectionHeaderViewHolder) holder).bindViewHolder((SectionHandler.NewsSection) myHomeSectionContentList.get(position));
                }
                break;

            case RowType.MORE_SECTION_CHILD:
                if (myHomeSectionContentList.get(position) instanceof SectionHandler.NewsSection) {
                    // A MORE_SECTION_CHILD row can hold either holder class, depending on the
                    // model flag at the moment the holder was created.
                    if (holder instanceof MoreSectionViewHolder) {
                        ((MoreSectionViewHolder) holder).bindViewHolder((SectionHandler.NewsSection) myHomeSectionContentList.get(position));
                    } else if (holder instanceof ChildSectionViewHolder) {
                        ((ChildSectionViewHolder) holder).bindViewHolder((SectionHandler.NewsSection) myHomeSectionContentList.get(position));
                    }
                }
                break;

        }
    }

    /**
     * Classifies one list entry. Alerts, sections and stories are inspected field by field, the
     * "ADD_SECTION" string and Integer markers map directly, and ad cells report their template.
     * Out-of-range positions are logged with a reason and give UNKNOWN.
     */
    @Override
    public int getItemViewType(int position) {
        if (myHomeSectionContentList == null || position < 0 || position >= myHomeSectionContentList.size()) {
            // Stays "UNKNOWN" for the case of a position at or past the end of the list.
            String errMsg = "UNKNOWN";
            if (myHomeSectionContentList == null) {
                errMsg = "myHomeSectionContentList is NULL";
            } else if (position < 0) {
                errMsg = "item position < 0";
            }
            Log.e(getClass().getName(), "getItemViewType(RowType.UNKNOWN)-" + position + "  == REASON = " + errMsg);
            return RowType.UNKNOWN;
        }
        Object object = myHomeSectionContentList.get(position);

        // A grouped alert with group style 2 becomes a button group and one with style 1 a list
        // group; any other style, or no group id, gives the single-alert layout.
        if (object instanceof AlertTableItem) {
            AlertTableItem alertTableItem = (AlertTableItem) object;

            //Basic checking for the old alerts
            if (alertTableItem.getGroupId() != null) {
                if (alertTableItem.getGroupStyle() == 2) {
                    return RowType.ALERT_BUTTON_GROUP;
                }
                if (alertTableItem.getGroupId() != null && alertTableItem.getGroupStyle() == 1) {
                    return RowType.ALERT_LIST_GROUP;
                }
            }
            return RowType.ALERT_ITEM;
        } else if (object instanceof SectionHandler.NewsSection) {
            SectionHandler.NewsSection newsSection = (SectionHandler.NewsSection) object;
            // A section with sub-sections is a header: a MORE_SECTION_PARENT when mUiFlags is 2,
            // otherwise a plain SECTION_HEADER.
            if (newsSection.mSubSectionList != null && newsSection.mSubSectionList.size() > 0) {
                if (newsSection.mUiFlags == 2) {
                    return RowType.MORE_SECTION_PARENT;
                } else {
                    return RowType.SECTION_HEADER;
                }
            } else {
                // section types: 1 for-you, 2 alerts, 3 live audio, 19 live video, 14 stations, 13/10 weather
                if (newsSection.mUiFlags == 3) {
                    // A section without sub-sections becomes a top-level row of its own type only
                    // when it is not of type 1 and is either parentless or not flagged 1. Example:
                    // a type 3 section with mParentId 5 and mUiFlags 1 becomes CHILD_SECTION,
                    // while the same section with mParentId 0 becomes LIVE_AUDIO_SECTION.
                    return RowType.MORE_SECTION_CHILD;
                } else if (newsSection.mSectionType != 1 && (newsSection.mParentId <= 0 || newsSection.mUiFlags != 1)) {
                    if (newsSection.mSectionType == 2) {
                        return RowType.SECTION_HEADER;
                    } else if (newsSection.mSectionType == 3) {
                        return RowType.LIVE_AUDIO_SECTION;
                    } else if (newsSection.mSectionType == 19) {
                        return RowType.VIDEO_SECTION;
                    } else if (newsSection.mSectionType == 14) {
                        return RowType.STATIONS_SECTION;
                    } else {
                        // Weather needs both a WeatherDataModel in mExtraInfo and type 13 or 10;
                        // either check failing gives an ordinary OTHER_SECTION row.
                        if (newsSection.mExtraInfo instanceof WeatherDataModel && (newsSection.mSectionType == 13 || newsSection.mSectionType == 10)) {
                            return RowType.WEATHER;
                        }
                        return RowType.OTHER_SECTION;
                    }
                } else {
                    return RowType.CHILD_SECTION;
                }
            }
        } else if (object instanceof ContentTable.ContentItem) {
            // Stories are typed by getContentItemType, which looks at the rows before them, so a
            // story's layout can change when rows are inserted ahead of it.
            ContentTable.ContentItem contentItem = (ContentTable.ContentItem) object;

            // A SectionID of -1 marks a placeholder cell; it takes the type of the nearest preceding story
            if (contentItem.getSectionID() == -1) {
                // A placeholder takes the type of a real story one or two rows back, so it matches
                // its neighbour's size. Example: in [Header, Story, Placeholder, Placeholder],
                // position 3 sees a placeholder at 2 and then uses the story at 1, typed as if at
                // position 1.
                int pos = position - 1;
                Object obj = myHomeSectionContentList.get(pos);
                if (obj instanceof ContentTable.ContentItem) {
                    ContentTable.ContentItem previousItem = (ContentTable.ContentItem) obj;
                    if (previousItem.getSectionID() != -1) {
                        Log.d(getClass().getName(), "getItemViewType(" + previousItem + ")-" + position);
                        return getContentItemType(previousItem, pos);
                    } else {
                        pos = position - 2;
                        obj = myHomeSectionContentList.get(pos);
                        if (obj instanceof ContentTable.ContentItem) {
                            previousItem = (ContentTable.ContentItem) obj;
                            if (previousItem.getSectionID() != -1) {
                                Log.d(getClass().getName(), "getItemViewType(" + previousItem + ")-" + position);
                                return getContentItemType(previousItem, pos);
                            }
                        }
                    }
                }
            }
            // Reached for real stories and for placeholders without a real story within two rows;
            // those are typed from their own fields.
            return getContentItemType(contentItem, position);
        } else if (object instanceof String && object.equals("ADD_SECTION")) {
            return RowType.ADD_SECTIONS;
        } else if (object instanceof NativeAdCellInfo) {
            Log.d(getClass().getName(), "getItemViewType(RowType.NATIVE_AD_CELL)-" + position);
            // The template value is returned as the view type, so it must be NATIVE_AD_CELL_STORY
            // or NATIVE_AD_CELL_PHOTO for onCreateViewHolder to build a NativeAdViewHolder.
            return ((NativeAdCellInfo) object).getAdTemplate();
        } else if (object instanceof Integer) {
            // Integer markers such as BANNER_AD_CELL are placed in the list by the model and
            // returned unchanged.
            return (Integer) object;
        }
        Log.d(getClass().getName(), "getItemViewType(RowType.UNKNOWN)-" + position);
        return RowType.UNKNOWN;
    }

    /**
     * Chooses the story layout from the content type, the section's mUseFeatureStory flag and the
     * rows just above. Text stories can be feature or small stories; content types 1, 2, 3 and 5
     * become media items; anything else becomes a banner row.
     */
    private int getContentItemType(ContentTable.ContentItem contentItem, int position) {
        int viewType = contentItem.getType();
        SectionHandler.NewsSection newsSection = SectionHandler.getSection(contentItem.getSectionID());

        // Reads the row just above the given position; the layout decisions below depend on what
        // precedes the story.
        Object objectBefore = myHomeSectionContentList.get(position - 1);
        // content type 0 is a text story; 1, 2, 3 and 5 are media items
        if (viewType == 0) {
            // On phones a text story is a feature story only when its section allows it and the
            // row above is neither a story nor an ad cell, so only the first story after a header
            // can be featured.
            if (MFApp.isPhone()) {
                if (newsSection != null && newsSection.mUseFeatureStory
                        && !(objectBefore instanceof NativeAdCellInfo)
                        && !(objectBefore instanceof ContentTable.ContentItem)) {
                    return RowType.FEATURE_STORY;
                }
                return RowType.SMALL_STORY;
            } else if (newsSection != null && newsSection.mUseFeatureStory) {
                // On larger screens a feature story needs a section directly above it or, in
                // landscape, a section two rows up. Example: in landscape, [Section, Row, Story]
                // makes the story a feature story.
                if (objectBefore instanceof SectionHandler.NewsSection) {
                    return RowType.FEATURE_STORY;
                } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //Check for landscape mode: Has some header above the feature story
                    if (myHomeSectionContentList.get(position - 2) instanceof SectionHandler.NewsSection) {
                        return RowType.FEATURE_STORY;
                    }
                }
            }
            // A section that cannot be found, or one without mUseFeatureStory, always gives small
            // stories.
            return RowType.SMALL_STORY;
        } else if (viewType == 1
                || viewType == 2
                || viewType == 3
                || viewType == 5) {
            return RowType.MEDIA_ITEM;
        }
        return RowType.BANNER_AD_CELL;
    }

    @Override
    public int getItemCount() {
        if (myHomeSectionContentList == null) {
            return 0;
        }
        return myHomeSectionContentList.size();
    }


    /**
     * The bound is size() - 1, so the last index returns null just as positions past the end do.
     */
    public Object getItem(int position) {
        if (position < myHomeSectionContentList.size() - 1) {
            return myHomeSectionContentList.get(position);
        }
        return null;
    }

    //----------------------------------------------------------------------------------------------------
    public class AlertViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Alert rows come in three layouts. The group layouts hold ready-made child views tagged
         * "txt0", "txt1" and so on, or "btn0", "btn1" and so on; bind fills one per group alert
         * and hides the rest.
         */
        private final AppCompatTextView tvAlertText;
        private final View vLeftView;
        private final View vRightView;
        private final int cornerRadius;

        public AlertViewHolder(@NonNull View v) {
            super(v);
            tvAlertText = itemView.findViewById(R.id.tvAlertText);
            vLeftView = itemView.findViewById(R.id.leftView);
            vRightView = itemView.findViewById(R.id.rightView);
            // Used as the corner radius of every rounded background in this row; every alert
            // layout must contain leftView, since its context is read here.
            cornerRadius = vLeftView.getContext().getResources().getDimensionPixelSize(R.dimen.sidePadding);
        }

        /**
         * Color.parseColor throws IllegalArgumentException on a string it cannot parse, and these
         * four parses are outside any try, so every alert needs valid color strings for the row to
         * bind.
         */
        public void bindViewHolder(AlertTableItem alertTableItem) {
            int alertBgColor = Color.parseColor(alertTableItem.getAlertBgColor());
            int alertTitleColor = Color.parseColor(alertTableItem.getAlertTitleColor());
            int textColor = Color.parseColor(alertTableItem.getTextColor());
            int bgColor = Color.parseColor(alertTableItem.getAlertTableBgColor());
            String title = alertTableItem.getAlertTitle();

            // Grouped alerts get a rounded background of the group color, an optional title and,
            // unless the bar is hidden, a colored left bar with rounded left corners.
            if (alertTableItem.getGroupId() != null) {
                //Update view background
                itemView.setBackground(new DrawableUtils.RectDrawable(Color.parseColor(alertTableItem.getGroupBgColor()))
                        .setCorners(cornerRadius, cornerRadius, cornerRadius, cornerRadius));

                // The title and buttons are capped at screen width minus a fixed dimension.
                // Example: 1080 px wide with a 200 px dimension allows 880 px.
                int alertTextMaxWidth = mContext.getResources().getDisplayMetrics().widthPixels - mContext.getResources().getDimensionPixelSize(R.dimen.myhome_alert_button_max_width);
                TextView tvGroupTitle = itemView.findViewById(R.id.tvTitle);
                if (!TextUtils.isEmpty(title)) {
                    tvGroupTitle.setVisibility(View.VISIBLE);
                    tvGroupTitle.setBackgroundColor(alertBgColor);
                    tvGroupTitle.setTextColor(alertTitleColor);
                    tvGroupTitle.setMaxWidth(alertTextMaxWidth);
                    tvGroupTitle.setText(title);
                } else {
                    tvGroupTitle.setVisibility(View.GONE);
                }

                if (alertTableItem.isHideBar()) {
                    vLeftView.setVisibility(View.GONE);
                } else {
                    vLeftView.setVisibility(View.VISIBLE);
                    vLeftView.setBackground(new DrawableUtils.RectDrawable(alertBgColor)
                            .setCorners(cornerRadius, 0, 0, cornerRadius));
                }

                if (alertTableItem.getGroupStyle() == 1) {
                    /* Implementation for the group style = LIST */
                    try {
                        // A group alert without a matching tagged view is skipped without notice,
                        // so the layout's tag count limits how many list entries show.
                        for (int index = 0; index < alertTableItem.getGroupAlerts().size(); index++) {
                            AlertTableItem innerAlertTableItem = alertTableItem.getGroupAlerts().get(index);
                            String description = innerAlertTableItem.getAlertDescriptionText();
                            AppCompatTextView tvInnerAlert = itemView.findViewWithTag("txt" + index);
                            if (tvInnerAlert != null) {
                                textColor = Color.parseColor(innerAlertTableItem.getTextColor());
                                bgColor = Color.parseColor(innerAlertTableItem.getAlertTableBgColor());
                                tvInnerAlert.setVisibility(View.VISIBLE);
                                tvInnerAlert.setTextColor(textColor);
                                tvInnerAlert.setBackgroundColor(bgColor);
                                // Each entry is shown with a leading bullet, and its click
                                // listener reports that inner alert to the listener.
                                tvInnerAlert.setText(String.format(" \u2022 %s", description));
                                // Each view reports its own inner alert when clicked, and not
                                // the group.
                                tvInnerAlert.setOnClickListener(view -> {
                                    if (adapterCallbackListener != null) {
                                        adapterCallbackListener.onAlertItemClicked(innerAlertTableItem);
                                    }
                                });
                            }
                        }
                        // Hides tagged views from the alert count onward until a tag is missing.
                        // Example: 2 alerts in a layout with txt0 to txt4 hides txt2 to txt4 and
                        // stops at the absent txt5.
                        for (int index = alertTableItem.getGroupAlerts().size(); itemView.findViewWithTag("txt" + index) != null; index++) {
                            itemView.findViewWithTag("txt" + index).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (alertTableItem.getGroupStyle() == 2) {
                    /* Implementation for the group style = BUTTON */
                    try {
                        // An exception here, such as a bad inner color, ends the loop, so later
                        // buttons keep whatever a previous bind put in them.
                        for (int index = 0; index < alertTableItem.getGroupAlerts().size(); index++) {

                            AlertTableItem innerAlertTableItem = alertTableItem.getGroupAlerts().get(index);
                            String description = innerAlertTableItem.getAlertDescriptionText();
                            AppCompatButton btnAlertItem = itemView.findViewWithTag("btn" + index);

                            if (btnAlertItem != null) {
                                textColor = Color.parseColor(innerAlertTableItem.getTextColor());
                                bgColor = Color.parseColor(innerAlertTableItem.getAlertTableBgColor());

                                int buttonSidePadding = mContext.getResources().getDimensionPixelSize(R.dimen.myhome_alert_button_side_padding);
                                int buttonCornerRadius = mContext.getResources().getDimensionPixelSize(R.dimen.myhome_alert_button_corner_radius);
                                int buttonStrokeThickness = mContext.getResources().getDimensionPixelSize(R.dimen.myhome_alert_button_stroke_width);

                                // Buttons get a fill of the inner alert's background color, a
                                // stroke in its text color and rounded corners, all sized from
                                // dimension resources.
                                DrawableUtils.RectDrawable drawable = new DrawableUtils.RectDrawable(bgColor);
                                drawable.setStroke(buttonStrokeThickness, textColor);
                                drawable.setCornerRadius(buttonCornerRadius);
                                btnAlertItem.setBackground(drawable);
                                btnAlertItem.setVisibility(View.VISIBLE);
                                btnAlertItem.setTextColor(textColor);
                                btnAlertItem.setPadding(buttonSidePadding, 0, buttonSidePadding, 0);
                                btnAlertItem.setText(description);
                                btnAlertItem.setMaxWidth(alertTextMaxWidth);
                                btnAlertItem.setOnClickListener(view -> {
                                    if (adapterCallbackListener != null) {
                                        adapterCallbackListener.onAlertItemClicked(innerAlertTableItem);
                                    }
                                });
                            }
                        }
                        for (int index = alertTableItem.getGroupAlerts().size(); itemView.findViewWithTag("btn" + index) != null; index++) {
                            itemView.findViewWithTag("btn" + index).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // *********** Basic implementation for the old alerts *************
            else if (TextUtils.isEmpty(title)) {
                tvAlertText.setTextColor(textColor);
                tvAlertText.setBackgroundColor(bgColor);
                tvAlertText.setText(alertTableItem.getAlertDescriptionText());
                vLeftView.setBackground(new DrawableUtils.RectDrawable(alertBgColor)
                        .setCorners(cornerRadius, 0, 0, cornerRadius));

                vRightView.setBackground(new DrawableUtils.RectDrawable(bgColor)
                        .setCorners(0, cornerRadius, cornerRadius, 0));
                itemView.setOnClickListener(this);
            } else {
                // Builds " " + title + four spaces + description and styles the first titleLength
                // + 3 characters as the title. Example: "Storm" gives spans over indices 0 to 7,
                // the leading space, the title and two spaces, while the description color starts
                // at index 9.
                int titleLength = title.length();
                SpannableString spannableString = new
                        SpannableString(" " + title + "    " + alertTableItem.getAlertDescriptionText());
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, titleLength + 3, 0);
                int alert_title_size = mContext.getResources().getDimensionPixelSize(R.dimen.myhome_alert_title_size);
                spannableString.setSpan(new AbsoluteSizeSpan(alert_title_size, false), 0, titleLength + 3, 0);
                spannableString.setSpan(new BackgroundColorSpan(alertBgColor), 0, titleLength + 3, 0);
                spannableString.setSpan(new ForegroundColorSpan(alertTitleColor), 0, titleLength + 3, 0);
                spannableString.setSpan(null, titleLength + 3, spannableString.length(), 0);
                spannableString.setSpan(new ForegroundColorSpan(textColor), titleLength + 3 + 1, spannableString.length(), 0);

                tvAlertText.setText(spannableString);
                tvAlertText.setBackgroundColor(bgColor);

                vLeftView.setBackground(new DrawableUtils.RectDrawable(alertBgColor)
                        .setCorners(cornerRadius, 0, 0, cornerRadius));
                vRightView.setBackground(new DrawableUtils.RectDrawable(bgColor)
                        .setCorners(0, cornerRadius, cornerRadius, 0));
                itemView.setOnClickListener(this);
            }
        }

        /**
         * Re-reads the alert from the list at tap time, and drops the tap when the row has no
         * position or the listener reports its progress bar as visible.
         */
        @Override
        public void onClick(View v) {
            if (getBindingAdapterPosition() < 0) return;
            Object object = myHomeSectionContentList.get(getBindingAdapterPosition());
            if ((object instanceof AlertTableItem) && adapterCallbackListener != null && !adapterCallbackListener.isProgressBarVisible()) {
                adapterCallbackListener.onAlertItemClicked((AlertTableItem) object);
            }
        }
    }

    /**
     * A fixed "add sections" row, tinted once at creation with the app color. Its background must
     * be a LayerDrawable with an innerRect layer, or the cast fails, and LIGHTEN keeps the lighter
     * of tint and layer per channel.
     */
    public class AddSectionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AddSectionsViewHolder(@NonNull View v) {
            super(v);
            AppCompatTextView tvAddSections = v.findViewById(R.id.tvTitle);
            tvAddSections.setTextColor(AppConfig.getAppColorScheme());
            TextViewCompat.setCompoundDrawableTintList(tvAddSections, ColorStateList.valueOf(AppConfig.getAppColorScheme()));

            LayerDrawable layerDrawable = (LayerDrawable) v.getBackground();
            Drawable drawable = layerDrawable.findDrawableByLayerId(R.id.innerRect);
            drawable.setTint(AppConfig.getAppColorScheme());
            drawable.setTintMode(PorterDuff.Mode.LIGHTEN);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (adapterCallbackListener != null) {
                adapterCallbackListener.onEditHomeClicked();
            }
        }
    }

    //----------------------------------------------------------------------------------------------------

    public class VideoSectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, MFApp.NetworkStatusListener, WhizVideoPlayer.VideoPlayerStateListener {
        /**
         * Plays one section's stream inline. A single PlayerView and InlineVideoPlayer pair is
         * kept by the listener through onSavePlayerDetails and moved into this row's playerLayout
         * on bind, so only one video player exists across rebinds.
         */
        private final AppCompatTextView tvSectionTitle;
        private final FrameLayout playerLayout;
        private final ProgressBar progressBar;
        private InlineVideoPlayer inlineExoPlayer = null;
        private boolean isFullScreen = false;
        private PlayerView vdoPlayer = null;
        /**
         * Set only when this code paused a playing video, so a video the user paused stays paused
         * when the row comes back.
         */
        private boolean isAutoPaused = false;
        /**
         * Created on the first entry to full screen and then only enabled or disabled, so one back
         * handler is registered per holder.
         */
        private OnBackPressedCallback onBackPressedCallback;

        public VideoSectionViewHolder(View v) {
            super(v);
            tvSectionTitle = v.findViewById(R.id.tvTitle);
            playerLayout = v.findViewById(R.id.playerLayout);
            progressBar = v.findViewById(R.id.vdoLoading);
        }

        /**
         * Null until the row has been bound at least once.
         */
        public PlayerView getVdoPlayer() {
            return vdoPlayer;
        }

        /**
         * Reuses the listener's stored player objects when present, otherwise makes new ones. The
         * attach listener is installed only on a freshly inflated player view, and the pair is
         * saved back to the listener so later binds reuse it.
         */
        private PlayerView createPlayer() {

            inlineExoPlayer = adapterCallbackListener.getInlineVideoPlayer();
            if (inlineExoPlayer == null) {
                inlineExoPlayer = new InlineVideoPlayer();
            }
            vdoPlayer = adapterCallbackListener.getPlayerView();
            if (vdoPlayer == null) {
                vdoPlayer = (PlayerView) View.inflate(itemView.getContext(), R.layout.myhome_exo_player_view_whiz, null);
                vdoPlayer.findViewById(R.id.exo_fullscreen_toggle).setOnClickListener(this);
                vdoPlayer.setShowFastForwardButton(true);
                vdoPlayer.setShowRewindButton(true);
                vdoPlayer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {
                        Log.d("MF", "MyHomeSectionAdapter::onViewAttachedToWindow() ");
                        // Network events are only wanted while the player is on screen; detaching
                        // removes the same listener.
                        MFApp.addNetworkStatusListener(VideoSectionViewHolder.this);

                        boolean resume = true;
                        try {
                            // When the parent activity is not a SectionFrontActivity the cast
                            // throws, the catch absorbs it and resume stays true.
                            SectionFrontActivity activity = (SectionFrontActivity) adapterCallbackListener.getParentActivity();
                            resume = !(activity.isSectionFrontLoaded());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (vdoPlayer != null && isAutoPaused && resume) {
                            Log.d("MF", "MyHomeSectionAdapter::onViewAttachedToWindow() resuming video");
                            inlineExoPlayer.resumeVideo();
                            isAutoPaused = false;
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View view) {
                        Log.d("MF", "MyHomeSectionAdapter::onViewDetachedFromWindow() ");
                        MFApp.removeNetworkStatusListener(VideoSectionViewHolder.this);
                        if (vdoPlayer != null && vdoPlayer.getPlayer() != null && vdoPlayer.getPlayer().isPlaying()) {
                            Log.d("MF", "MyHomeSectionAdapter::onViewDetachedFromWindow() pausing video");
                            inlineExoPlayer.pauseVideo();
                            isAutoPaused = true;
                        }
                    }
                });
            }
            addPlayerToView(playerLayout);
            adapterCallbackListener.onSavePlayerDetails(inlineExoPlayer, vdoPlayer);

            return vdoPlayer;
        }

        /**
         * A view can only have one parent, and addView throws IllegalStateException otherwise, so
         * the player is first removed from any container it is in, such as another row or a
         * full-screen host.
         */
        private void addPlayerToView(ViewGroup layoutContainer) {
            if (layoutContainer == null) return;

            if (vdoPlayer != null && vdoPlayer.getParent() != null) {
                try {
                    ((ViewGroup) vdoPlayer.getParent()).removeView(vdoPlayer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                layoutContainer.addView(vdoPlayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called from the adapter's onPause for visible video rows. A holder that never created a
         * player has a null vdoPlayer; the resulting NullPointerException is absorbed by the
         * catch.
         */
        public void pauseVideo() {
            try {
                if (vdoPlayer.getPlayer() != null && vdoPlayer.getPlayer().isPlaying()) {
                    inlineExoPlayer.pauseVideo();
                    isAutoPaused = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Resumes only what pauseVideo or a detach paused, so a video the user stopped is left
         * alone.
         */
        public void resumeVideo() {
            if (isAutoPaused) {
                inlineExoPlayer.resumeVideo();
                isAutoPaused = false;
            }
        }

        /**
         * Builds and starts the muted autoplay player once, when the holder has none. Being
         * offline still creates the player, but shows the offline message and turns off the
         * controls; a preroll ad tag is attached when the section provides one.
         */
        private void playVideo(SectionHandler.NewsSection newsSection) {
            if (!NetworkHelper.isNetworkConnected(itemView.getContext(), false)) {
                AppCompatTextView tvErr = itemView.findViewById(R.id.errMsg);
                tvErr.setText(R.string.errOffline);
                tvErr.setVisibility(View.VISIBLE);
            }

            try {
                if (vdoPlayer == null) {
                    vdoPlayer = createPlayer();
                    vdoPlayer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.bringToFront();
                    VideoInfo videoInfo = new VideoInfo(newsSection.mUrl, newsSection.mLabel);
                    PrerollAdProperties prerollAdProperties = PrerollAdProperties.forSection(newsSection.mPrerollAdUrl);
                    if (prerollAdProperties != null) {
                        videoInfo.setAdTagUrl(prerollAdProperties.getVideoAdCode());
                    }
                    inlineExoPlayer.create(adapterCallbackListener.getParentActivity(), vdoPlayer, progressBar, videoInfo);
                    inlineExoPlayer.setAutoPlayMute(true);
                    inlineExoPlayer.setPlayerStateListener(this);
                    inlineExoPlayer.play();

                    if (!NetworkHelper.isNetworkConnected(itemView.getContext(), false)) {
                        vdoPlayer.setUseController(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sets the title, sizes the player area on tablets and then either reuses the shared
         * player or creates one. Example: in landscape with a 1600 px screen the area is 533 px
         * tall; in portrait the height is set to 0.
         */
        public void bindViewHolder(SectionHandler.NewsSection newsSection) {
            tvSectionTitle.setText(newsSection.mLabel);
            if (TextUtils.isEmpty(newsSection.mParentLabel)) {
                tvSectionTitle.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                tvSectionTitle.setGravity(Gravity.TOP);

            }
            if (!MFApp.isPhone()) {
                int screenHeight = UIUtils.getScreenHeight(adapterCallbackListener.getParentActivity());
                boolean isPortrait = playerLayout.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                ViewGroup.LayoutParams layoutParams = playerLayout.getLayoutParams();
                if (isPortrait) {
                    layoutParams.height = 0;
                } else {
                    layoutParams.height = screenHeight / 3;
                }
                playerLayout.setLayoutParams(layoutParams);
            }

            // Reusing the stored player skips playVideo, so the player keeps its current media and
            // playback state when rows are rebound.
            vdoPlayer = adapterCallbackListener.getPlayerView();
            if (vdoPlayer != null) {
                inlineExoPlayer = adapterCallbackListener.getInlineVideoPlayer();
                addPlayerToView(playerLayout);
            } else {
                //Create the player
                playVideo(newsSection);
            }
        }

        /**
         * Only the full-screen toggle inside the player view has this holder as its click
         * listener.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.exo_fullscreen_toggle) {
                if (isFullScreen) {
                    exitFullScreen();
                } else {
                    enterFullScreen();
                }
            }
        }

        /**
         * Takes the player out of the row before handing the holder to the listener, and enables a
         * back handler tied to the activity's lifecycle so the back key leaves full screen first.
         */
        private void enterFullScreen() {
            Log.d("MF", "MyHomeSectionAdapter::enterFullScreen()");
            playerLayout.removeView(vdoPlayer);
            adapterCallbackListener.onEnterFullScreen(VideoSectionViewHolder.this);

            if (onBackPressedCallback == null) {
                onBackPressedCallback = new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        exitFullScreen();
                    }
                };
                FragmentActivity activity = adapterCallbackListener.getParentActivity();
                if (activity != null) {
                    activity.getOnBackPressedDispatcher().addCallback(activity, onBackPressedCallback);
                }
                Log.d("MF", "MyHomeSectionAdapter::onClick() OnBackPressedCallback added");
            }
            if (onBackPressedCallback != null) {
                onBackPressedCallback.setEnabled(true);
            }
            isFullScreen = true;
        }

        /**
         * Reached from the toggle while in full screen or from the back callback, both only after
         * enterFullScreen created onBackPressedCallback. The listener releases the player before
         * it is put back into the row, and the callback is disabled so back works normally again.
         */
        private void exitFullScreen() {
            Log.d("MF", "MyHomeSectionAdapter::exitFullScreen()");
            adapterCallbackListener.onExitFullScreen();
            addPlayerToView(playerLayout);
            onBackPressedCallback.setEnabled(false);
            Log.d("MF", "MyHomeSectionAdapter::handleOnBackPressed() OnBackPressedCallback disabled");
            isFullScreen = false;
        }

        /**
         * Network callbacks are posted to itemView so the view changes run on the UI thread.
         */
        @Override
        public void onNetworkConnected() {
            itemView.post(() -> {
                vdoPlayer.setUseController(true);
                itemView.findViewById(R.id.errMsg).setVisibility(View.GONE);
                vdoPlayer.showController();
            });
        }

        @Override
        public void onNetworkDisconnected() {
            itemView.post(() -> {
                AppCompatTextView tvErr = itemView.findViewById(R.id.errMsg);
                tvErr.setText(R.string.errOffline);
                tvErr.setVisibility(View.VISIBLE);
                vdoPlayer.setUseController(false);
            });
        }


        /**
         * The playback error message is only shown while online, since the offline case already
         * has its own message.
         */
        @Override
        public void onPlaybackError(String message) {
            if (MFApp.isOnline()) {
                itemView.post(() -> {
                    AppCompatTextView tvErr = itemView.findViewById(R.id.errMsg);
                    tvErr.setText(R.string.errVideoError);
                    tvErr.setVisibility(View.VISIBLE);
                });
            }
        }

        @Override
        public void onPlaybackComplete() {

        }
    }

    //----------------------------------------------------------------------------------------------------

    public class StationsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, MyStationsAdapter.MyStationsAdapterCallback {
        /**
         * Shows the user's favourite stations plus one trailing placeholder item in a nested list,
         * and refreshes it through one observer on StationsModel while the row is attached.
         */
        private final AppCompatTextView tvSectionTitle;
        private final RecyclerView rvMyStations;
        private final MyStationsAdapter myStationsAdapter;
        private final Observer stationsObserver;

        public StationsViewHolder(View v) {
            super(v);
            tvSectionTitle = v.findViewById(R.id.tvSectionName);

            AppCompatTextView tvMoreTitle = v.findViewById(R.id.tvMore);
            AppCompatImageView ivMore = v.findViewById(R.id.ivMore);
            UIUtils.setAppColor(ivMore);
            tvMoreTitle.setOnClickListener(this);
            ivMore.setOnClickListener(this);

            rvMyStations = v.findViewById(R.id.rvMyStations);
            rvMyStations.setHasFixedSize(true);
            myStationsAdapter = new MyStationsAdapter(this);
            myStationsAdapter.setLayoutResId(R.layout.my_home_station_item);
            // Reacts only to the "MyStations" notice; other notifications from StationsModel are
            // ignored.
            stationsObserver = (observable, o) -> {
                if ((o instanceof String) && o.equals("MyStations")) {
                    setMyStationsList();
                    myStationsAdapter.notifyDataSetChanged();
                }
            };
            v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    // The list is rebuilt on every attach because changes made while the row was
                    // detached were not observed.
                    if (StationsModel.getInstance() != null) {
                        StationsModel.getInstance().addObserver(stationsObserver);
                        setMyStationsList();
                        myStationsAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    if (StationsModel.getInstance() != null) {
                        StationsModel.getInstance().deleteObserver(stationsObserver);
                    }
                }
            });
        }

        /**
         * While the row is attached, one observer on StationsModel refreshes the list when the
         * "MyStations" notice arrives.
         */
        public void bindViewHolder(SectionHandler.NewsSection newsSection) {
            tvSectionTitle.setText(newsSection.mLabel);
            setMyStationsList();
            // The same adapter instance is set again on each bind; setMyStationsList has already
            // given it fresh data.
            rvMyStations.setAdapter(myStationsAdapter);
        }

        /**
         * Every call appends one placeholder Station with whiz id -1 to the list returned by
         * getFavoriteStationsList before passing it to the nested adapter.
         */
        private void setMyStationsList() {
            if (StationsModel.getInstance() == null) return;
            ArrayList<Station> temp = StationsModel.getInstance().getFavoriteStationsList();
            // trailing placeholder station (whiz id -1)
            Station station = new Station();
            station.setWhizId(-1);
            temp.add(station);
            myStationsAdapter.setData(temp);
        }

        /**
         * Both the "more" text and its icon open the stations section.
         */
        @Override
        public void onClick(View v) {
            if (adapterCallbackListener != null) {
                adapterCallbackListener.onStationsSectionClicked();
            }
        }

        @Override
        public void onStartStation(Station station) {
            adapterCallbackListener.onStationItemClicked(station);
        }

        @Override
        public void onAddStationButtonClicked() {
            adapterCallbackListener.onAddStationButtonClicked();
        }
    }

    //----------------------------------------------------------------------------------------------------

    public class LiveAudioSectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Observer {
        /**
         * Shows a live audio section with its icon, title and a play indicator that follows
         * AudioPlayerViewModel. Taps open the section through onOtherSectionClicked.
         */
        private final AppCompatImageView ivPreviewImage;
        private final AppCompatTextView tvSectionTitle;
        private final AppCompatTextView tvParentSectionTitle;
        private final AppCompatImageView ivPlayPause;

        public LiveAudioSectionViewHolder(View v) {
            super(v);
            ivPreviewImage = v.findViewById(R.id.ivPreviewImage);
            tvSectionTitle = v.findViewById(R.id.tvSectionName);
            tvParentSectionTitle = v.findViewById(R.id.tvParentSectionName);
            ivPlayPause = v.findViewById(R.id.ivPlayPause);
            UIUtils.setAppColor(ivPlayPause);
            // The holder is registered as an observer while its view is attached. update() can
            // still run while the holder is not bound, which is why it checks the position.
            v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    AudioPlayerViewModel.getInstance().addObserver(LiveAudioSectionViewHolder.this);
                    update(AudioPlayerViewModel.getInstance(), null);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    AudioPlayerViewModel.getInstance().deleteObserver(LiveAudioSectionViewHolder.this);
                }
            });
        }

        /**
         * The section icon is loaded through the application context, with the app icon used when
         * no URL is set. A parent label switches the title to top gravity and shows a second line.
         */
        public void bindViewHolder(SectionHandler.NewsSection newsSection) {
            if (!TextUtils.isEmpty(newsSection.mIconUrl)) {
                Glide.with(MFApp.getContext())
                        .load(newsSection.mIconUrl)
                        .into(ivPreviewImage);
            } else {
                Glide.with(MFApp.getContext()).load(R.drawable.app_icon).into(ivPreviewImage);
            }

            tvSectionTitle.setText(newsSection.mLabel);
            if (TextUtils.isEmpty(newsSection.mParentLabel)) {
                tvSectionTitle.setGravity(Gravity.CENTER_VERTICAL);
                tvParentSectionTitle.setVisibility(View.GONE);
            } else {
                tvSectionTitle.setGravity(Gravity.TOP);
                tvParentSectionTitle.setVisibility(View.VISIBLE);
                tvParentSectionTitle.setText(newsSection.mParentLabel);
            }
            itemView.setOnClickListener(this);

            updatePlayButton(ivPlayPause, newsSection.mUrl);
        }

        /**
         * Re-reads the section from the list at tap time, so a recycled holder reports the row it
         * now shows.
         */
        @Override
        public void onClick(View v) {
            if (adapterCallbackListener == null || getBindingAdapterPosition() < 0) {
                return;
            }
            Object object = myHomeSectionContentList.get(getBindingAdapterPosition());
            if (object instanceof SectionHandler.NewsSection) {
                adapterCallbackListener.onOtherSectionClicked((SectionHandler.NewsSection) object);
            }
        }

        @Override
        public void update(Observable observable, Object o) {
            // Matches the section's URL against the current media on each notification, so every
            // live audio row updates its own indicator.
            if (observable instanceof AudioPlayerViewModel) {
                int position = getBindingAdapterPosition();
                if (getBindingAdapterPosition() >= 0) { // validate the position
                    Object object = myHomeSectionContentList.get(position);
                    if (object instanceof SectionHandler.NewsSection) {
                        SectionHandler.NewsSection section = ((SectionHandler.NewsSection) object);
                        updatePlayButton(ivPlayPause, section.mUrl);
                    }
                }
            }
        }
    }

    /**
     * Shows the animated equalizer when the current media id equals this stream URL, running while
     * audio plays and stopped otherwise; any other row gets the static play icon. mutate() gives
     * this row its own drawable state so stopping it does not affect other uses of the same
     * resource.
     */
    private void updatePlayButton(AppCompatImageView ivPlayPause, String liveStreamUrl) {
        MediaMetadataCompat metadata = AudioPlayerViewModel.getInstance().getCurrentMediaMetadata();
        if (metadata != null && liveStreamUrl.equals(metadata.getDescription().getMediaId())) {
            //Update the play button image
            AnimationDrawable equalizerDrawable = (AnimationDrawable) ResourcesCompat.getDrawable(ivPlayPause.getResources(), R.drawable.audio_equalizer_animation_drawable, ivPlayPause.getContext().getTheme());
            if (equalizerDrawable != null) {
                equalizerDrawable.mutate();
                ivPlayPause.setImageDrawable(equalizerDrawable);
                if (AudioPlayerViewModel.getInstance().isPlaying()) {
                    equalizerDrawable.start();
                } else {
                    equalizerDrawable.stop();
                }
            }
        } else {
            ivPlayPause.setImageResource(R.drawable.ic_play_circle_outline_24);
        }
    }

    //----------------------------------------------------------------------------------------------------
    public class OtherSectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * A plain section row with icon, title and optional parent label; a tap opens the section
         * through onOtherSectionClicked.
         */
        private final AppCompatImageView ivPreviewImage;
        private final AppCompatTextView tvSectionTitle;
        private final AppCompatTextView tvParentSectionTitle;

        public OtherSectionViewHolder(View v) {
            super(v);
            ivPreviewImage = v.findViewById(R.id.ivPreviewImage);
            tvSectionTitle = v.findViewById(R.id.tvSectionName);
            tvParentSectionTitle = v.findViewById(R.id.tvParentSectionName);
            AppCompatImageView ivMore = v.findViewById(R.id.ivMore);
            UIUtils.setAppColor(ivMore);
        }

        public void bindViewHolder(SectionHandler.NewsSection newsSection) {
            if (!TextUtils.isEmpty(newsSection.mIconUrl)) {
                Glide.with(MFApp.getContext())
                        .load(newsSection.mIconUrl)
                        .into(ivPreviewImage);
            } else {
                Glide.with(MFApp.getContext()).load(R.drawable.app_icon).into(ivPreviewImage);
            }

            tvSectionTitle.setText(newsSection.mLabel);
            if (TextUtils.isEmpty(newsSection.mParentLabel)) {
                tvSectionTitle.setGravity(Gravity.CENTER_VERTICAL);
                tvParentSectionTitle.setVisibility(View.GONE);
            } else {
                tvSectionTitle.setGravity(Gravity.TOP);
                tvParentSectionTitle.setVisibility(View.VISIBLE);
                tvParentSectionTitle.setText(newsSection.mParentLabel);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (adapterCallbackListener == null || getBindingAdapterPosition() < 0) {
                return;
            }
            Object object = myHomeSectionContentList.get(getBindingAdapterPosition());
            if (object instanceof SectionHandler.NewsSection) {
                adapterCallbackListener.onOtherSectionClicked((SectionHandler.NewsSection) object);
            }
        }
    }

    //----------------------------------------------------------------------------------------------------
    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Section header with an optional parent label and a "more" link that opens the section
         * through onSectionClicked.
         */
        private final AppCompatTextView tvSectionTitle;
        private final AppCompatTextView tvParentSectionTitle;
        private final AppCompatTextView tvMore;
        private final AppCompatImageView ivMore;

        public SectionHeaderViewHolder(View v) {
            super(v);
            tvSectionTitle = v.findViewById(R.id.tvSectionName);
            tvParentSectionTitle = v.findViewById(R.id.tvParentSectionName);
            tvMore = v.findViewById(R.id.tvMore);
            ivMore = v.findViewById(R.id.ivMore);
            UIUtils.setAppColor(ivMore);
        }

        /**
         * Uses the holder's binding position to peek at the next row. Example: a header with
         * section id 12 followed by a section whose mParentId is 12 hides "more"; a header in the
         * last row always shows it.
         */
        public void bindViewHolder(SectionHandler.NewsSection newsSection) {

            // hide "more" when the next row is a child of this section
            int index = getBindingAdapterPosition() + 1;
            if (index < myHomeSectionContentList.size()) {
                Object object = myHomeSectionContentList.get(index);
                if (object instanceof SectionHandler.NewsSection && ((SectionHandler.NewsSection) object).mParentId == newsSection.mSectionId) {
                    ivMore.setVisibility(View.GONE);
                    tvMore.setVisibility(View.GONE);
                } else {
                    ivMore.setVisibility(View.VISIBLE);
                    tvMore.setVisibility(View.VISIBLE);
                }
            } else {
                ivMore.setVisibility(View.VISIBLE);
                tvMore.setVisibility(View.VISIBLE);
            }

            tvSectionTitle.setText(newsSection.mLabel);
            if (TextUtils.isEmpty(newsSection.mParentLabel)) {
                tvSectionTitle.setGravity(Gravity.CENTER_VERTICAL);
                tvParentSectionTitle.setVisibility(View.GONE);
            } else {
                tvSectionTitle.setGravity(Gravity.TOP);
                tvParentSectionTitle.setVisibility(View.VISIBLE);
                tvParentSectionTitle.setText(newsSection.mParentLabel);
            }

            // Only the "more" text and icon are clickable, not the whole header.
            tvMore.setOnClickListener(this);
            ivMore.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (adapterCallbackListener == null || getBindingAdapterPosition() < 0) {
                return;
            }
            Object object = myHomeSectionContentList.get(getBindingAdapterPosition());
            if (object instanceof SectionHandler.NewsSection) {
                adapterCallbackListener.onSectionClicked((SectionHandler.NewsSection) object);
            }
        }
    }

    //----------------------------------------------------------------------------------------------------
    public class MoreSectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Compact row for a MORE_SECTION_CHILD when images are off. A null section shows "OTHER",
         * and a section flagged 3 shows its label or hides the title when the label is null.
         */
        private final AppCompatTextView tvSectionTitle;

        public MoreSectionViewHolder(View v) {
            super(v);
            tvSectionTitle = v.findViewById(R.id.tvSectionName);
        }

        public void bindViewHolder(SectionHandler.NewsSection newsSection) {
            itemView.setOnClickListener(this);

            if (newsSection == null) {
                tvSectionTitle.setVisibility(View.VISIBLE);
                tvSectionTitle.setText("OTHER");
            } else {
                // For any other flag value the title is left as it was, so a recycled holder keeps
                // text from its previous bind.
                if (newsSection.mUiFlags == 3) {
                    if (newsSection.mLabel == null) {
                        tvSectionTitle.setVisibility(View.GONE);
                    } else {
                        tvSectionTitle.setVisibility(View.VISIBLE);
                        tvSectionTitle.setText(newsSection.mLabel);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (adapterCallbackListener == null || getBindingAdapterPosition() < 0) {
                return;
            }
            Object object = myHomeSectionContentList.get(getBindingAdapterPosition());
            if (object instanceof SectionHandler.NewsSection) {
                adapterCallbackListener.onSectionClicked((SectionHandler.NewsSection) object);
            }
        }
    }

    //----------------------------------------------------------------------------------------------------
    public static class MoreSectionHeaderViewHolder extends RecyclerView.ViewHolder{
        /**
         * Static title row: a null section, as bound for MORE_OTHER_SECTION_HEADER, shows "OTHER";
         * otherwise the section's label.
         */
        private final AppCompatTextView tvSectionTitle;

        public MoreSectionHeaderViewHolder(View v) {
            super(v);
            tvSectionTitle = v.findViewById(R.id.tvSectionName);
        }

        public void bindViewHolder(SectionHandler.NewsSection newsSection) {
            if (newsSection == null) {
                tvSectionTitle.setText("OTHER");
            } else {
                tvSectionTitle.setText(newsSection.mLabel);
            }
        }


    }

    /**
     * Its layout needs no data, so it is never bound.
     */
    public static class MoreForYouHeaderViewHolder extends RecyclerView.ViewHolder{
        public MoreForYouHeaderViewHolder(View v) {
            super(v);
        }
    }

    //----------------------------------------------------------------------------------------------------
    public class ChildSectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Child section tile with an image and optional title, used for CHILD_SECTION and, when
         * the model asks for images, MORE_SECTION_CHILD rows.
         */
        private final AppCompatTextView tvSectionTitle;
        private final AppCompatImageView ivSectionImage;

        public ChildSectionViewHolder(View v) {
            super(v);
            tvSectionTitle = v.findViewById(R.id.tvSectionName);
            ivSectionImage = v.findViewById(R.id.ivSectionImage);
        }

        public void bindViewHolder(SectionHandler.NewsSection newsSection) {
            itemView.setOnClickListener(this);
            // section type 1: for-you, 6: top story
            if (newsSection.mSectionType == 1) {
                // INVISIBLE rather than GONE keeps the image's space, so these tiles stay the same
                // size as their neighbours.
                tvSectionTitle.setVisibility(View.GONE);
                ivSectionImage.setVisibility(View.INVISIBLE);
            } else {

                // Looks the section up again by its own id; the title is hidden when that lookup
                // fails or the section has an icon URL.
                SectionHandler.NewsSection parentSection = SectionHandler.getSection(newsSection.mSectionId);
                if (parentSection == null || (parentSection.mIconUrl != null && parentSection.mIconUrl.length() > 0)) {
                    tvSectionTitle.setVisibility(View.GONE);
                } else {
                    tvSectionTitle.setVisibility(View.VISIBLE);
                    tvSectionTitle.setText(newsSection.mLabel);
                }

                ivSectionImage.setVisibility(View.VISIBLE);
                // Type 6 loads the section's icon URL directly, and the app icon is shown on
                // error, which also covers a null URL turned into an empty string.
                if (newsSection.mSectionType == 6) {
                    String topStory = newsSection.mIconUrl == null ? "" : newsSection.mIconUrl;
                    Glide.with(MFApp.getContext())
                            .load(topStory)
                            .error(R.drawable.app_icon)
                            .into(ivSectionImage);
                } else {
                    // Without a cached image URL the image is fetched through
                    // SectionImageDownloaderTaskManager and loaded in its callback, falling back
                    // to the app icon when no URL comes back.
                    String imageUrl = SectionImageDownloaderTask.getCachedSectionImageUrl(newsSection);
                    if (imageUrl == null || imageUrl.length() <= 0) {
                        SectionImageDownloaderTaskManager.getInstance().getSectionImage(new SectionImageDownloaderTask(newsSection), (url) -> {
                            if (url != null && url.length() > 0) {
                                Glide.with(MFApp.getContext())
                                        .load(url)
                                        .error(R.drawable.app_icon)
                                        .into(ivSectionImage);
                            } else {
                                Glide.with(MFApp.getContext())
                                        .load(R.drawable.app_icon)
                                        .into(ivSectionImage);
                            }
                        });
                    } else {
                        Glide.with(MFApp.getContext())
                                .load(imageUrl)
                                .error(R.drawable.app_icon)
                                .into(ivSectionImage);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored at position 0 as well as when the holder has no position.
            if (adapterCallbackListener == null || getBindingAdapterPosition() <= 0) { // Should the parent for the children be clickable?
                return;
            }
            Object object = myHomeSectionContentList.get(getBindingAdapterPosition());
            if (object instanceof SectionHandler.NewsSection) {
                adapterCallbackListener.onSectionClicked((SectionHandler.NewsSection) object);
            }
        }
    }

    //----------------------------------------------------------------------------------------------------
    public class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Configured once at creation: a customizable home tints the edit icon and makes the row
         * open editing; otherwise the row shrinks to a fixed height and hides its contents.
         * Without a model instance the layout is left as inflated.
         */
        public ListHeaderViewHolder(View v) {
            super(v);
            AppCompatImageView ivEdit = v.findViewById(R.id.ivEdit);
            if (MyHomeSectionModel.getInstance() != null) {
                boolean customizable = MyHomeSectionModel.getInstance().isCustomizable();
                if (customizable) {
                    ivEdit.setColorFilter(AppConfig.getAppColorScheme());
                    v.setOnClickListener(this);
                } else {
                    v.getLayoutParams().height = mContext.getResources().getDimensionPixelSize(R.dimen.myhome_list_header_invisible_height);
                    ivEdit.setVisibility(View.GONE);
                    v.findViewById(R.id.tvListHeader).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (adapterCallbackListener != null) {
                adapterCallbackListener.onEditHomeClicked();
            }
        }
    }

    //----------------------------------------------------------------------------------------------------
    public class WeatherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Weather row: current conditions or radar thumbnail plus an hourly forecast strip that
         * scrolls back to its start on bind.
         */
        private final AppCompatTextView tvLocation;
        private final AppCompatTextView tvConditionText;
        private final AppCompatTextView tvTemperature;
        private final AppCompatTextView tvMinMaxTemp;
        private final RecyclerView rvHourlyForecast;
        private final Group groupIds;
        private final Group groupOfEmptyViews;
        private final AppCompatImageView ivWeatherThumbnail;
        private final AppCompatImageView tvRadarThumbnail;
        /**
         * Per-holder time of the last animated scroll, 0 until the first one; it limits the
         * animation to once every two minutes.
         */
        private long lastAutoScrollTimestamp = 0L;

        public WeatherViewHolder(View v) {
            super(v);
            ivWeatherThumbnail = v.findViewById(R.id.ivWeatherThumbnail);
            tvLocation = v.findViewById(R.id.tvLocation);
            tvConditionText = v.findViewById(R.id.tvConditionText);
            tvTemperature = v.findViewById(R.id.tvTemperature);
            tvRadarThumbnail = v.findViewById(R.id.tvRadarThumbnail);
            tvMinMaxTemp = v.findViewById(R.id.tvMinMaxTemp);
            rvHourlyForecast = v.findViewById(R.id.rvHourlyForecast);
            groupIds = v.findViewById(R.id.groupIds);
            groupOfEmptyViews = v.findViewById(R.id.groupOfEmptyViews);
            rvHourlyForecast.setHasFixedSize(true);
            // Stacking from the end lays the strip out from its last item, so the scroll to
            // position 0 after bind moves visibly back to the first hour.
            SmoothScrollLinearLayoutManager linearLayoutManager =
                    new SmoothScrollLinearLayoutManager(rvHourlyForecast.getContext());
            linearLayoutManager.setStackFromEnd(true);
            rvHourlyForecast.setLayoutManager(linearLayoutManager);
            v.setOnClickListener(this);
            rvHourlyForecast.setClickable(true);
            rvHourlyForecast.setOnClickListener(this);
        }

        /**
         * Horizontal manager whose only change is a slower smooth scroll.
         */
        public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {
            public SmoothScrollLinearLayoutManager(Context context) {
                super(context, LinearLayoutManager.HORIZONTAL, false);
            }

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Nullable
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return super.computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel, scaled by screen density. Example: at 420 dpi
                        // this is about 0.36 ms per pixel, so a 1000 px scroll takes about 357 ms.
                        return 150f / displayMetrics.densityDpi;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        }

        /**
         * Fills the row from the section's WeatherDataModel. An empty temperature string shows the
         * empty-state group instead of the data group; anything other than a WeatherDataModel
         * leaves the row as it was.
         */
        public void bindViewHolder(int position) {
            Object object = myHomeSectionContentList.get(position);
            if (object instanceof SectionHandler.NewsSection) {
                Object weatherInfoObject = ((SectionHandler.NewsSection) object).mExtraInfo;
                if (weatherInfoObject instanceof WeatherDataModel) {
                    WeatherDataModel weatherWidgetInfo = (WeatherDataModel) weatherInfoObject;
                    if (weatherWidgetInfo.getCurrentCondition().getTemperature().isEmpty()) {
                        groupIds.setVisibility(View.GONE);
                        groupOfEmptyViews.setVisibility(View.VISIBLE);
                    } else {
                        groupIds.setVisibility(View.VISIBLE);
                        groupOfEmptyViews.setVisibility(View.GONE);
                        Glide.with(MFApp.getContext())
                                .load(weatherWidgetInfo.getCurrentCondition().getWeatherIconURL())
                                .into(ivWeatherThumbnail);

                        // Temperatures get a degree sign, and the range is shown high first.
                        // Example: "80° / 65°".
                        tvTemperature
                                .setText(String.format("%s\u00B0", weatherWidgetInfo.getCurrentCondition().getTemperature()));
                        tvConditionText.setText(weatherWidgetInfo.getCurrentCondition().getWeatherDescShort());
                        tvLocation.setText(weatherWidgetInfo.getCurrentCondition().getCity());

                        tvMinMaxTemp.setText(String.format("%s\u00B0 / %s\u00B0",
                                weatherWidgetInfo.getCurrentCondition().getHighTemperature(),
                                weatherWidgetInfo.getCurrentCondition().getLowTemperature()));

                        // A new forecast adapter is created on every bind, which resets the strip
                        // to the new data.
                        rvHourlyForecast.setAdapter(new HourlyForecastViewAdapter(weatherWidgetInfo.getHourlyForecast(), this));
                        // animate the scroll at most once every two minutes
                        if (lastAutoScrollTimestamp == 0 || (new Date().getTime() - lastAutoScrollTimestamp) > 120_000) {
                            // The timestamp is taken when the delayed scroll runs. Example: bound
                            // at 0 s the strip animates; rebound at 60 s it jumps; rebound after
                            // three minutes it animates again.
                            rvHourlyForecast.postDelayed(() -> {
                                rvHourlyForecast.smoothScrollToPosition(0);
                                lastAutoScrollTimestamp = new Date().getTime();
                            }, 100);
                        } else {
                            rvHourlyForecast.scrollToPosition(0);
                        }
                        // With a radar thumbnail URL the radar image replaces the condition icon
                        // and temperatures, and on tablets a guideline is moved to a resource
                        // value; without one the classic layout is restored.
                        if (Weather.INSTANCE.getWeather() != null && Weather.INSTANCE.getWeather().getRadar() != null
                                && !TextUtils.isEmpty(Weather.INSTANCE.getWeather().getRadar().getRadarThumbnailUrl())) {
                            if (!MFApp.isPhone()) {
                                Guideline sectionTitle = itemView.findViewById(R.id.guideline5);
                                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) sectionTitle.getLayoutParams();
                                params.guidePercent = ResourcesCompat.getFloat(MFApp.getContext().getResources(), R.integer.weather_widget_guideline);
                                sectionTitle.setLayoutParams(params);
                            }
                            Glide.with(MFApp.getContext()).load(Weather.INSTANCE.getWeather().getRadar().getRadarThumbnailUrl())
                                    .centerCrop().addListener(new RequestListener<Drawable>() {
                                        // Returning true marks the failure as handled so Glide
                                        // sets no error drawable, and the classic layout is
                                        // restored instead.
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                                            handleOldUiOnImageFail();
                                            return true;
                                        }

                                        // Returning false lets Glide place the radar image into
                                        // the view as usual.
                                        @Override
                                        public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }
                                    }).into(tvRadarThumbnail);
                            // The condition views go INVISIBLE rather than GONE, so they keep
                            // their space in the ConstraintLayout.
                            tvRadarThumbnail.setVisibility(View.VISIBLE);
                            ivWeatherThumbnail.setVisibility(View.INVISIBLE);
                            tvConditionText.setVisibility(View.INVISIBLE);
                            tvTemperature.setVisibility(View.INVISIBLE);
                            tvMinMaxTemp.setVisibility(View.INVISIBLE);
                        } else {
                            handleOldUiOnImageFail();
                        }
                    }
                }
            }
        }

        /**
         * Shows the classic condition views again and re-anchors the forecast strip: to the
         * parent's bottom, between barrierWidth and guidelineEnd, under the location, with its
         * left margin cleared.
         */
        private void handleOldUiOnImageFail() {
            tvRadarThumbnail.setVisibility(View.GONE);
            ivWeatherThumbnail.setVisibility(View.VISIBLE);
            tvConditionText.setVisibility(View.VISIBLE);
            tvTemperature.setVisibility(View.VISIBLE);
            tvMinMaxTemp.setVisibility(View.VISIBLE);

            ConstraintLayout parentLayout = itemView.findViewById(R.id.parent);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(parentLayout);
            constraintSet.connect(rvHourlyForecast.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.connect(rvHourlyForecast.getId(), ConstraintSet.END, itemView.findViewById(R.id.guidelineEnd).getId(), ConstraintSet.START);
            constraintSet.connect(rvHourlyForecast.getId(), ConstraintSet.START, itemView.findViewById(R.id.barrierWidth).getId(), ConstraintSet.END);
            constraintSet.connect(rvHourlyForecast.getId(), ConstraintSet.TOP, tvLocation.getId(), ConstraintSet.BOTTOM);
            ((ConstraintLayout.LayoutParams) rvHourlyForecast.getLayoutParams()).leftMargin = 0;
            // The cloned constraints take effect only when applied back to the same layout.
            constraintSet.applyTo(parentLayout);
        }

        /**
         * The row at this position is expected to be the weather section, since it is cast without
         * a check.
         */
        @Override
        public void onClick(View v) {
            if (adapterCallbackListener != null && getBindingAdapterPosition() >= 0) {
                Object object = myHomeSectionContentList.get(getBindingAdapterPosition());
                adapterCallbackListener.onWeatherSectionClicked((SectionHandler.NewsSection) object);
            }
        }
    }

    /**
     * Stores the new weather data in every section that getItemViewType would treat as weather and
     * rebinds those rows. A section whose mExtraInfo is not already a WeatherDataModel is left
     * unchanged.
     */
    public void onWeatherInfoUpdated(WeatherDataModel weatherDataModel) {
        Log.d("MFDEBUG", "MyHomeSectionAdapter.MyHomeSectionAdapter.onWeatherInfoUpdated()");
        for (int i = 0; i < myHomeSectionContentList.size(); i++) {
            Object object = myHomeSectionContentList.get(i);
            if (object instanceof SectionHandler.NewsSection) {
                SectionHandler.NewsSection section = (SectionHandler.NewsSection) object;
                if (section.mExtraInfo instanceof WeatherDataModel && (section.mSectionType == 13 || section.mSectionType == 10)) {
                    section.mExtraInfo = weatherDataModel;
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Rebinds the weather rows with the data they already hold, so the views are refreshed without
     * new data.
     */
    public void updateWeatherUI() {
        for (int i = 0; i < myHomeSectionContentList.size(); i++) {
            Object object = myHomeSectionContentList.get(i);
            if (object instanceof SectionHandler.NewsSection) {
                SectionHandler.NewsSection section = (SectionHandler.NewsSection) object;
                if (section.mExtraInfo instanceof WeatherDataModel && (section.mSectionType == 13 || section.mSectionType == 10)) {
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Pauses inline video for section type 19 rows. findViewHolderForAdapterPosition only finds
     * holders currently laid out, so off-screen rows are skipped.
     */
    public void onPause(RecyclerView recyclerView) {
        int itemCount = myHomeSectionContentList.size();
        for (int i = 0; i < itemCount; i++) {
            Object object = myHomeSectionContentList.get(i);
            if (object instanceof SectionHandler.NewsSection) {
                SectionHandler.NewsSection section = (SectionHandler.NewsSection) object;
                if (section.mSectionType == 19) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof VideoSectionViewHolder) {
                        ((VideoSectionViewHolder) viewHolder).pauseVideo();
                    }
                }
            }
        }
    }

    /**
     * Resumes only the video rows that pauseVideo or a detach paused, and only those currently
     * laid out.
     */
    public void onResume(RecyclerView recyclerView) {
        int itemCount = myHomeSectionContentList.size();
        for (int i = 0; i < itemCount; i++) {
            Object object = myHomeSectionContentList.get(i);
            if (object instanceof SectionHandler.NewsSection) {
                SectionHandler.NewsSection section = (SectionHandler.NewsSection) object;
                if (section.mSectionType == 19) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof VideoSectionViewHolder) {
                        ((VideoSectionViewHolder) viewHolder).resumeVideo();
                    }
                }
            }
        }
    }


    //----------------------------------------------------------------------------------------------------
    public class SmallStoryViewHolder extends StoryViewHolder {
        /**
         * Adds nothing to StoryViewHolder; the separate class only gives the small-story view type
         * its own holder.
         */
        public SmallStoryViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Adds nothing to StoryViewHolder; the separate class only gives the feature-story view type
     * its own holder.
     */
    public class FeatureStoryViewHolder extends StoryViewHolder {
        public FeatureStoryViewHolder(View v) {
            super(v);
        }
    }

    /**
     * StoryViewHolder checks for this class to take its media branch, showing gallery, video or
     * audio icons.
     */
    public class MediaItemViewHolder extends StoryViewHolder {
        public MediaItemViewHolder(View v) {
            super(v);
        }
    }

    /**
     * StoryViewHolder checks for this class to leave the play icon alone in its non-media branch.
     */
    public class AudioItemViewHolder extends StoryViewHolder {
        public AudioItemViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Its layout needs no data, so it is never bound.
     */
    public static class LastItemViewHolder extends RecyclerView.ViewHolder {
        public LastItemViewHolder(View v) {
            super(v);
        }
    }
    //----------------------------------------------------------------------------------------------------

    public abstract class StoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Views that a layout lacks are null, and every use checks for null. The video and gallery
         * icons are only looked up when the showMediaIcons resource is true.
         */
        private final ImageView ivThumbnail;
        protected TextView tvTitle;
        protected TextView tvPhotoCount;
        private final TextView tvPubDate;
        protected ImageView ivPlayIcon;
        private ImageView ivVideoIcon = null;
        private ImageView ivGalleryIcon = null;

        public StoryViewHolder(View v) {
            super(v);
            ivThumbnail = v.findViewById(R.id.ivThumbnail);
            tvTitle = v.findViewById(R.id.tvTitle);
            tvPhotoCount = v.findViewById(R.id.tvPhotoCount);
            tvPubDate = v.findViewById(R.id.tvPubDate);
            ivPlayIcon = v.findViewById(R.id.ivPlayIcon);
            if (v.getResources().getBoolean(R.bool.showMediaIcons)) {
                ivVideoIcon = v.findViewById(R.id.ivVideoIcon);
                ivGalleryIcon = v.findViewById(R.id.ivGalleryIcon);
            }
            v.setOnClickListener(this);
        }

        /**
         * The entry must be a ContentItem, since the cast is unchecked. A placeholder with section
         * id -1 makes every view INVISIBLE, keeping the row's size but showing nothing.
         */
        public void bindViewHolder(int position) {
            ContentTable.ContentItem contentItem = (ContentTable.ContentItem) myHomeSectionContentList.get(position);
            if (contentItem.getSectionID() == -1) {
                hideAllViews(View.INVISIBLE);
                return;
            }
            hideAllViews(View.VISIBLE);
            if (ivThumbnail != null) {
                String imageUrl = contentItem.getIconPath();
                // The literal string "null" is treated like an empty path, and the placeholder
                // image is shown instead.
                if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equalsIgnoreCase("null")) {
                    ivThumbnail.setVisibility(View.VISIBLE);
                    Glide.with(MFApp.getContext())
                            .load(imageUrl)
                            .into(ivThumbnail);
                } else {
                    ivThumbnail.setImageResource(R.drawable.placeholder_image);
                }
            }

            SectionHandler.NewsSection newsSection = SectionHandler.getSection(contentItem.getSectionID());

            if (contentItem.getTitle() != null) {
                // A lock icon is prepended when the section allows it and the story is paid, or
                // when the geo flag is 1 regardless of section.
                String title = contentItem.getTitle();
                // geo flag 1: restricted content
                if ((canShowLockIcon(newsSection) && contentItem.isPaid()) || contentItem.getGeoFlag() == 1) {
                    ImageSpan imageSpan;
                    // ALIGN_CENTER only exists from API 29, so older devices get the default
                    // alignment.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        imageSpan = new ImageSpan(MFApp.getContext(), R.drawable.paid_content, ImageSpan.ALIGN_CENTER);
                    } else {
                        imageSpan = new ImageSpan(MFApp.getContext(), R.drawable.paid_content);
                    }
                    // The two leading spaces leave room for the icon, which replaces only the
                    // first of them.
                    SpannableString spannableTitle = new SpannableString("  " + title);
                    spannableTitle.setSpan(imageSpan, 0, 1, 0);
                    tvTitle.setText(spannableTitle);
                } else {
                    tvTitle.setText(title);
                }
            }

            // The date is hidden first and only shown when a timestamp exists and the item is not
            // live video. The modified date wins over the publication date.
            if (tvPubDate != null) {
                tvPubDate.setVisibility(View.GONE);
                Timestamp timeStamp = contentItem.getModifiedPubDate();
                if (timeStamp == null) {
                    timeStamp = contentItem.getPubDate();
                }

                if (timeStamp != null) {
                    String timeZone = AppConfig.getTimeZone();
                    if (!TextUtils.isEmpty(timeZone)) {
                        // The configured time zone is applied only to stories of a known section
                        // that has no URL.
                        if (newsSection != null && newsSection.mUrl == null) {
                            timeStamp = ArticleTimeStamp.convertToLocalTime(timeStamp, timeZone);
                        }
                    }
                    String time = ArticleTimeStamp.getTimeStamp(mContext, timeStamp, false);

                    if (contentItem.isLiveVideo()) {
                        tvPubDate.setVisibility(View.GONE);
                    } else {
                        tvPubDate.setVisibility(View.VISIBLE);
                        tvPubDate.setText(time);
                        tvPubDate.setTextColor(Color.parseColor(ArticleTimeStamp.getTimeStampColor(mContext, timeStamp)));
                    }
                }
            }


            // The count is shown only when positive.
            if (tvPhotoCount != null) {
                int mediaCount = contentItem.getMediaCount();
                if (mediaCount > 0) {
                    tvPhotoCount.setVisibility(View.VISIBLE);
                    tvPhotoCount.setText(String.valueOf(mediaCount));
                } else {
                    tvPhotoCount.setVisibility(View.GONE);
                }
            }


            // content type 2: gallery, 5: video, 3: audio
            int type = contentItem.getType();
            // Media rows need an ivAudioIcon view. Type 2 shows a white photos icon, type 5 a play
            // arrow, and type 3 a headset icon with the count hidden.
            if (this instanceof MediaItemViewHolder) {
                if (type == 2) {
                    ivPlayIcon.setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.ivAudioIcon).setVisibility(View.GONE);
                    ivPlayIcon.setImageResource(R.drawable.photos);
                    ivPlayIcon.setColorFilter(Color.WHITE);
                    if (ivGalleryIcon != null) {
                        ivGalleryIcon.setVisibility(View.VISIBLE);
                    }
                } else if (type == 5) {
                    ivPlayIcon.setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.ivAudioIcon).setVisibility(View.GONE);
                    ivPlayIcon.setImageResource(R.drawable.ic_play_arrow);
                    if (ivGalleryIcon != null) {
                        ivGalleryIcon.setVisibility(View.GONE);
                    }
                } else if (type == 3) {
                    ivPlayIcon.setVisibility(View.GONE);
                    ImageView ivAudioIcon = itemView.findViewById(R.id.ivAudioIcon);
                    ivAudioIcon.setVisibility(View.VISIBLE);
                    ivAudioIcon.setImageResource(R.drawable.ic_round_headset_24);
                    if (ivGalleryIcon != null) {
                        ivGalleryIcon.setVisibility(View.GONE);
                    }
                    tvPhotoCount.setVisibility(View.GONE);
                }
            } else {
                // Story rows hide the thumbnail without an image, show play and video icons when
                // the story has video, and show the gallery icon for more than one media item.
                if (ivThumbnail != null) {
                    String imageUrl = contentItem.getIconPath();
                    ivThumbnail.setVisibility(!TextUtils.isEmpty(imageUrl) && !imageUrl.equalsIgnoreCase("null") ? View.VISIBLE : View.GONE);
                }
                if (ivPlayIcon != null && !(this instanceof AudioItemViewHolder)) {
                    ivPlayIcon.setVisibility(contentItem.hasVideo() ? View.VISIBLE : View.GONE);
                }
                if (ivVideoIcon != null) {
                    ivVideoIcon.setVisibility(contentItem.hasVideo() ? View.VISIBLE : View.GONE);
                }
                if (ivGalleryIcon != null) {
                    ivGalleryIcon.setVisibility(contentItem.getMediaCount() > 1 ? View.VISIBLE : View.GONE);
                }
            }

        }

        /**
         * Applies the given visibility to every optional view; bind uses it both to blank
         * placeholder rows and to show real ones.
         */
        private void hideAllViews(int visibility) {
            if (ivPlayIcon != null) {
                ivPlayIcon.setVisibility(visibility);
            }
            if (tvPhotoCount != null) {
                tvPhotoCount.setVisibility(visibility);
            }
            if (tvTitle != null) {
                tvTitle.setVisibility(visibility);
            }
            if (ivThumbnail != null) {
                ivThumbnail.setVisibility(visibility);
            }
            if (ivVideoIcon != null) {
                ivVideoIcon.setVisibility(visibility);
            }
            if (ivGalleryIcon != null) {
                ivGalleryIcon.setVisibility(visibility);
            }
            if (tvPubDate != null) {
                tvPubDate.setVisibility(visibility);
            }
        }


        /**
         * Ignores taps on rows without a position, on non-story entries and on placeholders. Media
         * rows report the item itself; other stories report their section id and index within the
         * section.
         */
        @Override
        public void onClick(View v) {
            if (adapterCallbackListener == null || getBindingAdapterPosition() < 0) {
                return;
            }

            Object object = myHomeSectionContentList.get(getBindingAdapterPosition());
            if (!(object instanceof ContentTable.ContentItem)) {
                return;
            }
            ContentTable.ContentItem contentItem = (ContentTable.ContentItem) object;
            if (contentItem.getSectionID() == -1) {
                return;
            }
            int storyIndex = findStoryIndex(getBindingAdapterPosition());
            if (getItemViewType() == RowType.MEDIA_ITEM) {
                adapterCallbackListener.onMediaItemClicked(contentItem, storyIndex);
            } else {
                adapterCallbackListener.onStoryClicked((int) contentItem.getSectionID(), storyIndex);
            }
        }

        // counts the stories before the given position within the same section, skipping native ads
        private int findStoryIndex(int adapterPosition) {
            // Walks backwards from the row above, skipping ad cells. Example: in [Header, S, S,
            // Ad, S] the last story, at position 4, gets index 2; a story with no non-story row
            // above counts every story to the top.
            int index = 0;
            for (int i = adapterPosition - 1; i >= 0; i--) {
                Object object = myHomeSectionContentList.get(i);
                if (!(object instanceof NativeAdCellInfo)) {
                    if (object instanceof ContentTable.ContentItem) {
                        index++;
                    } else {
                        return index;
                    }
                }
            }
            return index;
        }
    }


    //----------------------------------------------------------------------------------------------------

    public class BannerAdViewHolder extends RecyclerView.ViewHolder {

        /**
         * The banner layout's root must be a FrameLayout, since it is cast directly.
         */
        private final FrameLayout adContainer;

        public BannerAdViewHolder(View itemView) {
            super(itemView);
            adContainer = (FrameLayout) itemView;
        }

        /**
         * Places the next received banner view into this row. A row already holding a view tagged
         * "AD" is left alone, and with no array nothing is placed.
         */
        public void bindViewHolder() {
            if (arrBannerAdViews == null || adContainer.findViewWithTag("AD") != null) return;
            // Keeps the cursor in range after the array was replaced by a shorter one.
            if (nextBannerAdIndex >= arrBannerAdViews.length) {
                nextBannerAdIndex = 0;
            }
            View adView = arrBannerAdViews[nextBannerAdIndex];
            // An empty slot past the first resets the cursor to 0, so the ads received so far are
            // reused. Example: slots [A, B, null] with the cursor at 2 give A, and the cursor
            // moves to 1.
            if (adView == null) {
                if (nextBannerAdIndex > 0) {
                    nextBannerAdIndex = 0;
                    adView = arrBannerAdViews[nextBannerAdIndex];
                }
            }

            if (adView != null) {
                Log.d("MF", "Load dfp banner ad");
                adView.setTag("AD");
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }
                // An ad view already inside another row makes addView throw IllegalStateException;
                // the catch absorbs it and the cursor still advances.
                try {
                    adContainer.addView(adView);
                    // Stretches the ad to fill the row for either layout param type that the view
                    // may carry.
                    if (adView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) adView.getLayoutParams();
                        layoutParams.height = (ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.width = (ViewGroup.LayoutParams.MATCH_PARENT);
                        adView.setLayoutParams(layoutParams);
                    } else if (adView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adView.getLayoutParams();
                        layoutParams.height = (ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.width = (ViewGroup.LayoutParams.MATCH_PARENT);
                        adView.setLayoutParams(layoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                nextBannerAdIndex++;
                if (nextBannerAdIndex == arrBannerAdViews.length) {
                    nextBannerAdIndex = 0;
                }
            }
        }
    }


    /**
     * Puts the view into the first empty slot and refreshes the row it was requested for. When
     * every slot is full the view is not stored and no row is refreshed.
     */
    @Override
    public void onBannerAdReceived(@NonNull View adView, int adapterPosition) {
        if (arrBannerAdViews == null) {
            return;
        }
        for (int i = 0; i < arrBannerAdViews.length; i++) {
            if (arrBannerAdViews[i] == null) {
                arrBannerAdViews[i] = adView;
                notifyItemChanged(adapterPosition);
                break;
            }
        }
    }

    /**
     * Fills an empty container with a native ad view from a provider, preferring the Dfp provider
     * and falling back to the other one.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {

        private final ViewGroup adContainer;
        /**
         * Once true, later binds return early while the container still has a child, so the holder
         * keeps its ad when rebound.
         */
        boolean isAdInserted = false;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            Log.d("", getClass().getSimpleName() + "::NativeAdViewHolder: " + getBindingAdapterPosition());
            adContainer = (ViewGroup) itemView;
        }

        private boolean insertNativeAd(View adView) {
            if (adView != null) {
                // Old children are cleared only before this holder's first insertion.
                if (!isAdInserted && adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews(); // remove only when data is updated or changed
                }

                // A view that already has a parent is not added, but the method still returns
                // true, so the second provider is not tried for this row.
                if (adContainer.getChildCount() == 0 && adView.getParent() == null) {

                    adView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    adContainer.addView(adView);
                    Log.d(getClass().getName(), "Native ad inserted at: " + getBindingAdapterPosition());
                } else {
                    Log.d(getClass().getName(), "Err! Native ad NOT inserted at: " + getBindingAdapterPosition());
                }
                isAdInserted = true;
                return true;
            }
            return false;
        }

        /**
         * The list entry must be a NativeAdCellInfo, since its view type came from one, and the
         * cast is unchecked.
         */
        public void bindViewHolder() {
            if (isAdInserted && adContainer.getChildCount() > 0) {
                return;
            }

            int adapterPosition = getBindingAdapterPosition();

            Log.d("", getClass().getSimpleName() + "::bindViewHolder: " + adapterPosition);

            NativeAdCellInfo nativeAdCellInfo = (NativeAdCellInfo) myHomeSectionContentList.get(adapterPosition);

            boolean adInserted = false;
            if (dfpNativeAdProvider != null) {

                // Story templates get the small-story ad layout and every other template the media
                // layout.
                int templateId = (nativeAdCellInfo.getAdTemplate() == RowType.NATIVE_AD_CELL_STORY) ?
                        R.layout.myhome_small_story_item_native_ad_dfp : R.layout.myhome_media_item_native_ad_dfp;
                adInserted = insertNativeAd(dfpNativeAdProvider.getAdView(adapterPosition, templateId));
            }

            if (!adInserted) {
                Log.d(getClass().getName(), "DFP native ad failed: " + adapterPosition);
                // Without the second provider, or when it has no view for this position, the row
                // stays an empty container.
                if (ntvNativeAdProvider == null || !insertNativeAd(ntvNativeAdProvider.getAdView(adapterPosition))) {
                    Log.d(getClass().getName(), "NATIVO native ad failed: " + adapterPosition);
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------------
    public interface OnAdapterCallbackListener {
        /**
         * Sent by section headers, "more" rows and child tiles with the tapped section.
         */
        void onSectionClicked(SectionHandler.NewsSection newsSection);

        /**
         * storyIndex counts the stories above the tapped one within the same run, ad cells
         * excluded.
         */
        void onStoryClicked(int sectionId, int storyIndex);

        void onMediaItemClicked(ContentTable.ContentItem contentItem, int storyIndex);

        void onAudioItemClicked(ContentTable.ContentItem contentItem);

        void onAlertItemClicked(AlertTableItem alertTableItem);

        void onEditHomeClicked();

        void onStationsSectionClicked();

        void onStationItemClicked(Station station);

        void onAddStationButtonClicked();

        void onWeatherSectionClicked(SectionHandler.NewsSection weatherSection);

        void onOtherSectionClicked(SectionHandler.NewsSection otherSection);

        /**
         * Stores the shared player pair; getInlineVideoPlayer and getPlayerView must return them
         * later so every video row reuses one player.
         */
        void onSavePlayerDetails(InlineVideoPlayer inlineExoPlayer, PlayerView playerView);

        InlineVideoPlayer getInlineVideoPlayer();

        PlayerView getPlayerView();

        /**
         * Used as the player's context, for screen height, for the back dispatcher and, when
         * attached, cast to SectionFrontActivity.
         */
        FragmentActivity getParentActivity();

        /**
         * Called after the player view has been removed from its row, so the receiver can place it
         * in a full-screen container.
         */
        void onEnterFullScreen(VideoSectionViewHolder videoSectionViewHolder);

        void onExitFullScreen();

        void onAdClicked();

        void onAdDownEvent();

        void onAdUpEvent();

        /**
         * Checked only by single alert rows, which ignore taps while it returns true.
         */
        boolean isProgressBarVisible();

        /**
         * Called while the adapter is being constructed, when the second native ad provider is
         * created.
         */
        RecyclerView getRecyclerView();

    }

    /**
     * Forwards ad clicks to the screen; the down and up events below are forwarded the same way,
     * each only when a listener exists.
     */
    @Override
    public void adClicked() {
        if (adapterCallbackListener != null) {
            adapterCallbackListener.onAdClicked();
        }
    }

    @Override
    public void actionDown() {
        if (adapterCallbackListener != null) {
            adapterCallbackListener.onAdDownEvent();
        }
    }

    @Override
    public void actionUp() {
        if (adapterCallbackListener != null) {
            adapterCallbackListener.onAdUpEvent();
        }
    }

    /**
     * Lock icons need the remote flag, a section with a product code that is not empty or the
     * string "null", and a usable login URL. When the login URL is empty, one named login type
     * falls back to the authentication URL and another to the authorization URL.
     */
    private boolean canShowLockIcon(SectionHandler.NewsSection newsSection) {
        if (!showLockIcon || newsSection == null || TextUtils.isEmpty(newsSection.mProductCode) || newsSection.mProductCode.equalsIgnoreCase("null")) {
            return false;
        }
        String url = AppConfig.getLoginUrl();
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("piano")) {
            url = AppConfig.getAuthenticationUrl();
        } else if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("auth0")) {
            url = AppConfig.getAuthorizationUrl();
        }
        // The literal "null" counts as no URL, as in the product code check.
        return !TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null");
    }
}
