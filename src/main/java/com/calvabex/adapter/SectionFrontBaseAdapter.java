/*
 * Builds the rows of a news section list and mixes banner and native ads in among the content
 * rows. The constructor turns the item count and the column count into a row count, and it works
 * out where banner ads start and how often they repeat from section-level and app-wide settings.
 * It then asks for five banner ads, prefetches one DFP native ad and registers the section with
 * Nativo. Banner views arrive through onBannerAdReceived, land in a five-slot array and are handed
 * out in turn as rows are bound. getView reuses a recycled row only when its row type matches,
 * then attaches a banner, or else tries the DFP native ad and then Nativo. Nativo callbacks
 * refresh the list, open ad landing pages and log taps.
 */
package com.calvabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.calvabex.ads.AdUtils;
import com.calvabex.ads.NativeAdProperties;
import com.calvabex.ads.nativo.NativoLayout;
import com.calvabex.ads.nativo.NtvNativeNonTimelineAd;
import com.calvabex.ads.nativo.NtvNativeTimelineAd;
import com.calvabex.ads.nativo.NtvNativeTimelineVideoAd;
import com.calvabex.ads.nativo.StoryViewVideoNtvAd;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.database.ContentTable;
import com.calvabex.mflib_common.R;
import com.calvabex.model.AdProperties;
import com.calvabex.presenter.AdReceivedListener;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.SectionHandler;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Stack;

import net.nativo.sdk.NativoSDK;
import net.nativo.sdk.NtvAdData;
import net.nativo.sdk.NtvSectionAdapter;
import net.nativo.sdk.injectable.NtvInjectable;
import net.nativo.sdk.injectable.NtvInjectableType;

/**
 * Base Adapter for Section items
 */
public class SectionFrontBaseAdapter extends ArrayAdapter<ContentTable.ContentItem> implements NtvSectionAdapter, AdReceivedListener {
    /**
     * The section this adapter shows. Its banner and native ad JSON can override the app-wide ad
     * settings, and its feature-story flag is read when a feature layout is set later.
     */
    protected final SectionHandler.NewsSection newsSection;
    protected ArrayList<ContentTable.ContentItem> mContentList;
    private final ListView mListView;
    /**
     * Number of items shown side by side in one list row, read from resources. It is 1 for a plain
     * list.
     */
    private final int listColumnCount;
    private boolean useCardStyleCells = false;
    private int layoutResId;
    private int featureLayoutResId;
    private boolean useFeatureRow;
    /**
     * Number of list rows, not items, as returned by getCount. It is recomputed whenever the
     * feature-row choice changes.
     */
    private int listRowCount;
    private boolean showLockIcon;
    private final String timeZone;
    private final boolean showMediaIcons;

    /**
     * Up to five banner ad views, filled from slot 0 upward in the order they arrive. One view can
     * sit in only one row at a time, so binding moves it out of its previous parent.
     */
    private final View[] arrBannerAdViews = new View[5];
    /**
     * Round-robin cursor into arrBannerAdViews, advanced by findNextBannerAdIndex each time a
     * banner row is bound.
     */
    private int currentBannerAdIndexInArrAdViews = 0;
    private final int firstBannerAdRowIndex;
    private final int bannerAdFrequency;
    /**
     * Row numbers that get a banner. getView checks them as position + 1, so they are 1-based.
     */
    private final Stack<Integer> bannerAdIndices;
    /**
     * A single prefetched DFP native ad and its inflated view, shared by every row that gets a
     * native slot. Both stay null until the loader callback fills them.
     */
    private NativeAd dfpNativeAd;
    private NativeAdView dfpNativeAdView = null;

    private NativeAdProperties nativeAdProperties;

    public SectionFrontBaseAdapter(Context context, SectionHandler.NewsSection section, final ArrayList<ContentTable.ContentItem> contentItems,
                                   ListView listView, int listResId, int listFeatureResId) {
        // The -1 layout id is never inflated by the superclass, because getView and getCount are
        // overridden.
        super(context, -1);
        newsSection = section;
        mContentList = contentItems;
        mListView = listView;

        listColumnCount = context.getResources().getInteger(R.integer.sf_columns);
        layoutResId = listResId;
        featureLayoutResId = listFeatureResId;

        // Reads item 0, so the content list must hold at least one item here. The feature row is
        // used only when a feature layout is given and the first item has an icon.
        useFeatureRow = (featureLayoutResId > 0) && (!TextUtils.isEmpty(mContentList.get(0).getIconPath()));
        listRowCount = calculateRowCount();

        // Show Lock Icon (canShowLockIcon reads the remote switch stored here first)
        showLockIcon = RemoteConfig.getBoolean("ShowLockIcon");
        // With the remote flag off, canShowLockIcon sees false in the field and returns false
        // whatever the section says.
        showLockIcon = showLockIcon && canShowLockIcon(section);

        // Timezone
        timeZone = AppConfig.getTimeZone();

        // Media Icons
        showMediaIcons = context.getResources().getBoolean(R.bool.showMediaIcons);

        // Banner Ads
        int bannerAdRow = -1;
        int bannerAdFreq = -1;
        Stack<Integer> indices = null;

        try {
            // Initialize waterfall
            for (int i = 0; i < 5; i++) {
                // Requests one banner per slot of arrBannerAdViews. This adapter is the listener,
                // so each ad that loads comes back through onBannerAdReceived.
                AdUtils.initBannerAdWaterFall(getContext(), newsSection, this, false);
            }

            // Initialize banner ads placement
            try {
                AdProperties adProperties;
                // Values set on the section win over the app-wide banner settings, and both fall
                // back to resource defaults when they are empty.
                if (newsSection != null && !TextUtils.isEmpty(newsSection.mBannerAdJson)) {
                    adProperties = new AdProperties(newsSection.mBannerAdJson);
                } else {
                    adProperties = new AdProperties("");
                }
                AdProperties allAdProperties;
                if (TextUtils.isEmpty(AppConfig.getBannerAds())) {
                    allAdProperties = new AdProperties("");
                } else {
                    allAdProperties = new AdProperties(AppConfig.getBannerAds());
                }

                String inlineAdStartRow;
                if (TextUtils.isEmpty(adProperties.getSectionInlineStartRow())) {
                    inlineAdStartRow = allAdProperties.getSectionInlineStartRow();
                } else {
                    inlineAdStartRow = adProperties.getSectionInlineStartRow();
                }

                if (TextUtils.isEmpty(inlineAdStartRow)) {
                    bannerAdRow = context.getResources().getInteger(R.integer.firstAdRowNumber);
                } else {
                    // A non-numeric start row throws here, and the catch below falls back to the
                    // resource defaults for both the start row and the frequency.
                    bannerAdRow = Integer.parseInt(inlineAdStartRow);
                }
                String inlineAdFreq;
                if (!TextUtils.isEmpty(adProperties.getSectionInlineFreq())) {
                    inlineAdFreq = adProperties.getSectionInlineFreq();
                } else {
                    inlineAdFreq = allAdProperties.getSectionInlineFreq();
                }
                if (!TextUtils.isEmpty(inlineAdFreq)) {
                    bannerAdFreq = Integer.parseInt(inlineAdFreq);
                } else {
                    bannerAdFreq = context.getResources().getInteger(R.integer.adFrequency);
                }
            } catch (Exception e) {
                e.printStackTrace();
                bannerAdRow = context.getResources().getInteger(R.integer.firstAdRowNumber);
                bannerAdFreq = context.getResources().getInteger(R.integer.adFrequency);
            }
            // Computed from the start row, the frequency and the row count. If the outer try fails
            // before this line, the indices stay null.
            indices = AdUtils.getAdPositions(bannerAdRow, bannerAdFreq, listRowCount);

            // The shared native ad settings get this section's native ad JSON applied over them.
            nativeAdProperties = NativeAdProperties.getInstance();
            if (newsSection != null) {
                nativeAdProperties.sectionOverride(newsSection.mNativeAdJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The finals are assigned after the try blocks, so a failure partway through still leaves
        // each one set, to -1 or null at worst.
        firstBannerAdRowIndex = bannerAdRow;
        bannerAdFrequency = bannerAdFreq;
        bannerAdIndices = indices;
        //end banner ads

        if (nativeAdProperties == null) {
            nativeAdProperties = NativeAdProperties.getInstance();
        }

        // Runs after nativeAdProperties is sure to be non-null, because the prefetch reads it.
        prefetchDfpNativeAd();

        if (nativeAdProperties.canShowAds() && nativeAdProperties.canShowNativoAds()) {
            // init Nativo for this section so it fetches ads
            NativoSDK.initSectionWithAdapter(this, nativeAdProperties.getNativoSectionUrl(), getContext());
        }
    } //end constructor

    //region Properties
    private int calculateRowCount() {
        // Computes the row count. A multi-column feature layout adds one slot for two columns,
        // then every layout rounds up to a full last row. Example: 7 items in 2 columns with a
        // feature row gives 8 slots and 4 rows. With 3 columns and a feature row it gives 9 slots
        // and 3 rows. A single column gives one row per item.
        if (mContentList == null) {
            return 0;
        }

        int count = mContentList.size();

        if (listColumnCount > 1) {
            if (useFeatureRow) {
                if (listColumnCount == 2) {
                    count += 1; // to make table rows even
                }
                while ((count % listColumnCount) > 0) {
                    count += 1; // make sure the last row is complete
                }
                return count / listColumnCount;
            } else {
                while ((count % listColumnCount) > 0) {
                    count += 1; // make sure the last row is complete
                }
                return count / listColumnCount;
            }
        } else {
            return count;
        }
    }

    /**
     * The list view these rows go into. It is also the source of a Context in the DFP tap
     * callback.
     */
    protected View getParentView() {
        return mListView;
    }

    protected int getListColumnCount() {
        return listColumnCount;
    }

    /**
     * Card-style cells pick the timeline templates for DFP and Nativo ads. Set this before the DFP
     * ad arrives, because the template is chosen when that ad is populated.
     */
    protected void setUseCardStyleCells(boolean setCardCells) {
        this.useCardStyleCells = setCardCells;
    }

    protected void setRowLayoutResource(int resId) {
        layoutResId = resId;
    }

    /**
     * Unlike the constructor, this also requires the section's feature-story flag. It needs a
     * non-null section and a non-empty list, and it recomputes the row count because the feature
     * row changes the padding.
     */
    protected void setFeatureRowLayoutResource(int resId) {
        featureLayoutResId = resId;
        useFeatureRow = (featureLayoutResId > 0) && (newsSection.mUseFeatureStory) && (!TextUtils.isEmpty(mContentList.get(0).getIconPath()));
        listRowCount = calculateRowCount();
    }

    protected boolean shallUseFeatureRow() {
        return useFeatureRow;
    }

    protected String getTimeZone() {
        return timeZone;
    }

    protected boolean canShowLockIcon(SectionHandler.NewsSection section) {
        // Returns true only when the remote flag is on, the section has a product code that is
        // neither empty nor the text "null", and a login URL can be resolved.
        if (showLockIcon && section != null && !TextUtils.isEmpty(section.mProductCode) && !section.mProductCode.equalsIgnoreCase("null")) {

            // Login URL resolution: the configured login URL first. If that is empty, the
            // authentication URL for the "piano" login type or the authorization URL for "auth0".
            // A result that is empty or the text "null" counts as missing.
            String loginURL = AppConfig.getLoginUrl();
            if (TextUtils.isEmpty(loginURL) && (!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("piano"))) {
                loginURL = AppConfig.getAuthenticationUrl();
            } else if (TextUtils.isEmpty(loginURL) && (!TextUtils.isEmpty(AppConfig.getLoginType()) && AppConfig.getLoginType().equalsIgnoreCase("auth0")))
                loginURL = AppConfig.getAuthorizationUrl();
            if (TextUtils.isEmpty(loginURL) || loginURL.equalsIgnoreCase("null")) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public boolean canShowMediaIcons() {
        return showMediaIcons;
    }

    //endregion

    //region Ad Functions

    private void populateDfpAdView(NativeAd nativeAd) {
        // Fills the shared native ad view from the loaded ad and keeps both, which lets
        // insertDfpNativeAd place them in rows.
        if (nativeAd == null) {
            return;
        }

        try {
            // Card-style cells use the timeline template. Others use the non-timeline one.
            int adTemplateId = useCardStyleCells ? R.layout.native_ad_timeline : R.layout.native_ad_non_timeline;

            this.dfpNativeAd = nativeAd;
            this.dfpNativeAdView = (NativeAdView) View.inflate(getContext(), adTemplateId, null);

            TextView adProviderView = dfpNativeAdView.findViewById(R.id.pubDate);
            this.dfpNativeAdView.setAdvertiserView(adProviderView);
            String adProvider = nativeAd.getAdvertiser();
            // With no advertiser name, the date field is hidden rather than left blank.
            if (adProvider != null && !adProvider.isEmpty()) {
                adProviderView.setText(adProvider);
            } else {
                adProviderView.setVisibility(View.GONE);
            }

            TextView titleView = dfpNativeAdView.findViewById(R.id.title);
            this.dfpNativeAdView.setHeadlineView(titleView);
            titleView.setText(dfpNativeAd.getHeadline());

            MediaView mediaView = (MediaView) dfpNativeAdView.findViewById(R.id.mediaViewThumbnail);
            this.dfpNativeAdView.setMediaView(mediaView);
            mediaView.setMediaContent(nativeAd.getMediaContent());
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // The whole ad view is the call-to-action, so a tap anywhere on it counts as an ad
            // click.
            this.dfpNativeAdView.setCallToActionView(dfpNativeAdView);

            // Set after all asset views are registered, so the SDK binds the ad to those views.
            this.dfpNativeAdView.setNativeAd(dfpNativeAd);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads at most one DFP native ad per adapter, and only on phones. It skips when ads can't be
     * inserted, when an ad is already held, or when no ad unit id is configured.
     */
    private void prefetchDfpNativeAd() {
        if (!MFApp.isPhone()) {
            // Don't show DFP native ad for any sections in tablets.
            return;
        }

        if (!nativeAdProperties.canInsertAds() || dfpNativeAdView != null || dfpNativeAd != null) {
            return;
        }
        String dfpNativeAdUnitsId = nativeAdProperties.getDfpSectionContentCode();
        if (TextUtils.isEmpty(dfpNativeAdUnitsId)) {
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(getContext(), dfpNativeAdUnitsId)
                .forNativeAd(nativeAd -> {
                    Log.d("DFP Ad:", "DFP native ad loaded");
                    if (nativeAd != null) {
                        // The loader may answer after the screen has closed. In that case the ad
                        // is destroyed instead of being bound to a view of a dead activity. This
                        // cast assumes the adapter's Context is an Activity.
                        Activity activity = (Activity) getContext();
                        if (activity.isDestroyed()) {
                            nativeAd.destroy();
                            return;
                        }
                        populateDfpAdView(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.w("DFP Ad:", "DFP native ad failed to load: " + loadAdError.getCode());
                    }

                    @Override
                    public void onAdOpened() {
                        Analytics.logEvent("Advertisement Tapped", "Selection", "Native Ad");
                        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped").
                                add(FBAnalytics.Param.AD_TYPE, "Native").
                                add(FBAnalytics.Param.AD_PROVIDER, "DFP").
                                add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName()).
                                add(FBAnalytics.Param.PLATFORM, getParentView().getContext().getResources().getString(R.string.platform)).build());
                        Log.d("DFP Ad:", "DFP Native ad opened");
                        super.onAdOpened();
                    }
                })
                .build();

        adLoader.loadAd(AdUtils.createDFPAdRequest(null));
    }

    /**
     * Picks the banner slot for the next banner row. n counts the filled slots from the start, and
     * the cursor wraps to 0 once it passes n or reaches the array length. Example: with two ads
     * received, calls return 0, 1, 2, 0, 1, 2. Slot 2 is still null then, and the caller checks
     * for that.
     */
    private int findNextBannerAdIndex() {
        int n = 0;
        while (n < arrBannerAdViews.length && arrBannerAdViews[n] != null) {
            n++;
        }

        // Now we know how many ads are available
        if (currentBannerAdIndexInArrAdViews > n) {
            currentBannerAdIndexInArrAdViews = 0;
        } else if (currentBannerAdIndexInArrAdViews >= arrBannerAdViews.length) {
            currentBannerAdIndexInArrAdViews = 0;
        }
        int idx = currentBannerAdIndexInArrAdViews;
        currentBannerAdIndexInArrAdViews++;
        return idx;
    }

    /**
     * Empties a banner container so a banner view can be moved into another row. A null container
     * is ignored. Each stored banner is removed first, then any remaining children.
     */
    protected void removeAllBannerAds(ViewGroup newParent) {
        if (newParent == null) {
            return;
        }
        for (View view : arrBannerAdViews) {
            try {
                newParent.removeView(view);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        try {
            newParent.removeAllViews();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBannerAdReceived(View view) {
        // Stores the view in the first empty slot. When all five are filled, the view is not kept.
        for (int i = 0; i < arrBannerAdViews.length; i++) {
            if (arrBannerAdViews[i] == null) {
                arrBannerAdViews[i] = view;
                break;
            }
        }
        // Rebinds the visible rows so a newly arrived banner can appear at its row.
        notifyDataSetChanged();
    }

    /**
     * The index is 1-based, and callers pass position + 1.
     */
    protected boolean shouldPlaceBannerAdAtIndex(int index) {
        return bannerAdIndices.contains(index);
    }

    protected boolean shouldPlaceNativeAdAtIndex(int index) {
        // Native slots are phone-only. Position 0 is checked as slot 1 in the native ad settings.
        return MFApp.isPhone() && nativeAdProperties.canInsertAtIndex(index + 1);
    }

    /**
     * Moves the shared DFP native ad view into this row. Returns false when DFP is disabled or no
     * ad has loaded yet, so the caller can try Nativo next.
     */
    private boolean insertDfpNativeAd(final ViewHolder viewHolder) {
        if (!nativeAdProperties.canShowDfpAds()) {
            return false;
        }

        if ((dfpNativeAd == null) || (dfpNativeAdView == null)) {
            if (viewHolder.adSeparator != null) {
                viewHolder.adSeparator.setVisibility(View.GONE);
            }
            return false;
        }

        try {
            viewHolder.native_ad.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A view may have only one parent. The shared ad view is detached from the row that
            // showed it before, and a null parent is caught here.
            ViewGroup mAdContainer = (ViewGroup) dfpNativeAdView.getParent();
            mAdContainer.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHolder.native_ad.addView(dfpNativeAdView);
        viewHolder.native_ad.setVisibility(View.VISIBLE);
        if (viewHolder.adSeparator != null) {
            viewHolder.adSeparator.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Places a Nativo ad in this row. Returns true only when the index is a Nativo slot and the
     * SDK placed an ad. In every other case the native container is hidden.
     */
    private boolean insertNativoAd(View rowContainer, final ViewHolder viewHolder, int position) {
        if (!nativeAdProperties.canShowNativoAds()) {
            return false;
        }
        String sectionUrl = nativeAdProperties.getNativoSectionUrl();
        try {
            // The SDK builds the ad from the class registered last, so the class that matches the
            // ad type at this position and the cell style is registered just before placement.
            if (Objects.equals(NativoSDK.getAdTypeAtLocation(position, sectionUrl, mListView), NtvInjectableType.VIDEO)) {
                if (useCardStyleCells) {
                    NativoSDK.registerClassForVideoAd(NtvNativeTimelineVideoAd.class);
                } else {
                    NativoSDK.registerClassForVideoAd(StoryViewVideoNtvAd.class);
                }
            } else if (Objects.equals(NativoSDK.getAdTypeAtLocation(position, sectionUrl, mListView), NtvInjectableType.NATIVE)) {
                // use a native ad subclass based on the style of section cell
                if (useCardStyleCells) {
                    NativoSDK.registerClassForNativeAd(NtvNativeTimelineAd.class);
                } else {
                    NativoSDK.registerClassForNativeAd(NtvNativeNonTimelineAd.class);
                }
            }

            // A row that is already a NativoLayout is reused as the ad container. Otherwise a new
            // layout is created for the ad.
            View adContainer = (rowContainer instanceof NativoLayout) ? rowContainer : new NativoLayout(mListView.getContext());

            boolean placed = NativoSDK.placeAdInView(adContainer, mListView, sectionUrl, position, null);
            Log.d("MF", "placeAdInView(" + sectionUrl + ") returned: " + placed);

            // Even when placement succeeded, the ad is shown only when this index is a Nativo slot
            // on a phone.
            if (shouldPlaceAdAtIndex(position)) {
                try {
                    viewHolder.native_ad.removeAllViews();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (placed) {
                    viewHolder.native_ad.addView(adContainer);
                    viewHolder.native_ad.setVisibility(View.VISIBLE);
                    if (viewHolder.adSeparator != null) {
                        viewHolder.adSeparator.setVisibility(View.VISIBLE);
                    }
                    return true;
                } else {
                    viewHolder.native_ad.setVisibility(View.GONE);
                }
            } else {
                viewHolder.native_ad.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //endregion

    //region BaseAdapter methods

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row, content or ad, is built by insertAdIfRequired. Item binding is left to the
        // layouts and subclasses.
        return insertAdIfRequired(convertView, position);
    }

    /**
     * Gets a row view of the right type and sets its banner and native ad areas. Row type 0 is the
     * feature row at position 0, and row type 1 is every other row.
     */
    private View insertAdIfRequired(View convertView, final int position) {
        ViewHolder viewHolder = null;
        View rowContainerView = convertView;

        // A recycled view is kept only when its holder's row type fits this position. Position 0
        // without a feature row is always inflated fresh.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder != null) {
                if (position == 0) {
                    if (!useFeatureRow || viewHolder.rowType != 0) {
                        rowContainerView = null;
                    }
                } else if (viewHolder.rowType != 1) {
                    rowContainerView = null;
                }
            } else {
                rowContainerView = null;
            }
        }

        if (rowContainerView == null) {
            viewHolder = new ViewHolder();

            if ((position == 0) && useFeatureRow) {
                rowContainerView = View.inflate(getContext(), featureLayoutResId, null);
                viewHolder.rowType = 0;
            } else {
                rowContainerView = View.inflate(getContext(), layoutResId, null);
                viewHolder.rowType = 1;
            }

            // Every row layout is expected to hold the banner frame inside a LinearLayout, plus
            // the native container. The divider may be missing, which is why later code checks
            // adSeparator for null.
            viewHolder.adLayout = rowContainerView.findViewById(R.id.dfp_banner_ad);
            viewHolder.native_ad = rowContainerView.findViewById(R.id.native_ad_container);
            viewHolder.adSeparator = rowContainerView.findViewById(R.id.ad_divider);

            rowContainerView.setTag(viewHolder);
        }

        // The feature row can show only the first banner slot, and only when banners start at row
        // 1. It can still get a native ad as well.
        if ((position == 0) && useFeatureRow) {
            // fill in ad card
            if ((firstBannerAdRowIndex == 1) && (arrBannerAdViews[0] != null)) {
                // fill in ad card view
                removeAllBannerAds((FrameLayout) arrBannerAdViews[0].getParent());
                removeAllBannerAds(viewHolder.adLayout);
                arrBannerAdViews[0].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder.adLayout.addView(arrBannerAdViews[0]);
                LinearLayout customDfpLayout = (LinearLayout) viewHolder.adLayout.getParent();
                customDfpLayout.setVisibility(View.VISIBLE);
                try {
                    rowContainerView.findViewById(R.id.ad_divider).setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // feature story without ad goes here
                removeAllBannerAds(viewHolder.adLayout);
                try {
                    LinearLayout fl = (LinearLayout) viewHolder.adLayout.getParent();
                    fl.setVisibility(View.GONE);
                    rowContainerView.findViewById(R.id.ad_divider).setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // process content ad
            if (shouldPlaceNativeAdAtIndex(position)) {
                boolean adPointIsValid = insertDfpNativeAd(viewHolder);
                if (!adPointIsValid) {
                    adPointIsValid = insertNativoAd(rowContainerView, viewHolder, position);

                    if (!adPointIsValid) {
                        try {
                            viewHolder.native_ad.removeAllViews();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        viewHolder.native_ad.setVisibility(View.GONE);
                        if (viewHolder.adSeparator != null) {
                            viewHolder.adSeparator.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else {
            // A frequency of 0 or less turns banners off for the regular rows.
            if (bannerAdFrequency > 0) {
                if (shouldPlaceBannerAdAtIndex(position + 1)) {
                    // Example: with indices containing 4, position 3 binds a banner, and the
                    // banner slot comes from the round-robin cursor.
                    int nextAdIndex = findNextBannerAdIndex();
                    Log.d("MF", "Ad " + nextAdIndex + " Loaded at position: " + position);
                    try {
                        removeAllBannerAds(viewHolder.adLayout);

                        // The chosen banner is taken out of whichever row showed it before, so it
                        // can be added here.
                        FrameLayout vp = (arrBannerAdViews[nextAdIndex] != null) ? (FrameLayout) arrBannerAdViews[nextAdIndex].getParent() : null;
                        if (vp != null) {
                            removeAllBannerAds(vp);
                        }
                        if (arrBannerAdViews[nextAdIndex] != null) {
                            arrBannerAdViews[nextAdIndex].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            viewHolder.adLayout.addView(arrBannerAdViews[nextAdIndex]);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    LinearLayout customDfpLayout = (LinearLayout) viewHolder.adLayout.getParent();
                    customDfpLayout.setVisibility(View.VISIBLE);
                    if (viewHolder.adSeparator != null) {
                        viewHolder.adSeparator.setVisibility(View.VISIBLE);
                    }
                    // a row carrying a banner ad gets no content ad
                    return rowContainerView;
                } else {
                    removeAllBannerAds(viewHolder.adLayout);
                    LinearLayout customDfpLayout = (LinearLayout) viewHolder.adLayout.getParent();
                    customDfpLayout.setVisibility(View.GONE);
                    if (viewHolder.adSeparator != null) {
                        // The divider stays visible on rows without a banner. The native ad code
                        // below may hide it again.
                        viewHolder.adSeparator.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                LinearLayout customDfpLayout = (LinearLayout) viewHolder.adLayout.getParent();
                customDfpLayout.setVisibility(View.GONE);
            }
            try {
                if (shouldPlaceNativeAdAtIndex(position)) {
                    boolean adPointIsValid = insertDfpNativeAd(viewHolder);
                    if (!adPointIsValid) {
                        adPointIsValid = insertNativoAd(rowContainerView, viewHolder, position);
                        if (!adPointIsValid) {
                            try {
                                viewHolder.native_ad.removeAllViews();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            viewHolder.native_ad.setVisibility(View.GONE);
                            if (viewHolder.adSeparator != null) {
                                viewHolder.adSeparator.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    try {
                        viewHolder.native_ad.removeAllViews();
                        viewHolder.native_ad.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (viewHolder.adSeparator != null) {
                        viewHolder.adSeparator.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Every path above leaves the row non-null, because a row is inflated whenever reuse is
        // rejected.
        if (rowContainerView == null) {
            Log.d("getView()", "cell is null. this should never happen");
        }
        return rowContainerView;
    }

    @Override
    public int getCount() {
        // Rows, not items. With several columns, each row holds several content items.
        return listRowCount;
    }

    //endregion

    //region NativoSectionAdapter implementation

    public boolean shouldPlaceAdAtIndex(int index) {
        // Called by insertNativoAd. It combines the phone-only rule, the Nativo switch and the
        // slot check, with the same 1-based offset used for DFP.
        return MFApp.isPhone() && nativeAdProperties.canShowNativoAds() && nativeAdProperties.canInsertAtIndex(index + 1);
    }

    @Override
    public void didAssignAdToLocation(int absolute, NtvAdData adData, String url, ViewGroup injectable) {
    }

    @Override
    public void didPlaceAdInView(View adapterView, NtvAdData adData, NtvInjectable injectable, int absoluteIndex, String sectionURL, ViewGroup parent) {
    }

    @Override
    public void didFailAd(String url, Integer absoluteIndex, View adapterView, ViewGroup sectionView, Throwable error) {
        Log.d(getClass().getName(), "Nativo::onFail(" + absoluteIndex + ")");
    }

    @Override
    public void didReceiveAd(boolean didGetAd, String sectionUrl) {
        if (didGetAd) {
            notifyDataSetChanged();
        }
    }

    @Override
    public <T extends NtvInjectable> Class<T> registerInjectableClassForTemplateType(NtvInjectableType injectableType, Integer templateId, String location) {
        // Returning null registers no extra template class here. Ad classes are registered per
        // placement in insertNativoAd.
        return null;
    }

    @Override
    public void needsDisplayLandingPage(Intent intent, String url, ViewGroup injectable) {
        // Opens the ad's landing page from a copy of the SDK intent, with a slide-in animation,
        // then logs the tap.
        Intent viewerIntent = new Intent(intent);

        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(getContext(), R.anim.slide_right_to_middle, R.anim.slide_middle_to_left);
        ActivityCompat.startActivity(getContext(), viewerIntent, activityOptionsCompat.toBundle());

        Analytics.logEvent("Advertisement Tapped", "Selection", "Native Ad");
        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped").
                add(FBAnalytics.Param.AD_TYPE, "Native Ad").
                add(FBAnalytics.Param.AD_PROVIDER, "NATIVO").
                add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName()).
                add(FBAnalytics.Param.PLATFORM, MFApp.getContext().getResources().getString(R.string.platform)).build());
    }

    @Override
    public void needsDisplayClickOutURL(String url, String injectable, ViewGroup injectable1) {
        // Opens the click-out URL with whatever app handles ACTION_VIEW, then logs the tap.
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        Analytics.logEvent("Advertisement Tapped", "Selection", "Native Ad");

        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped").
                add(FBAnalytics.Param.AD_TYPE, "Native Ad").
                add(FBAnalytics.Param.AD_PROVIDER, "NATIVO").
                add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName()).
                add(FBAnalytics.Param.PLATFORM, MFApp.getContext().getResources().getString(R.string.platform)).build());
    }

    /**
     * Puts a paid-content icon in front of the text. The first of the two added spaces is replaced
     * by the image, and the second keeps the icon apart from the text. ALIGN_CENTER is used only
     * on API 29 and later, where ImageSpan supports it.
     */
    protected SpannableString getSpannableString(String str) {
        ImageSpan imageSpan;
        if (Build.VERSION.SDK_INT >= 29) {
            imageSpan = new ImageSpan(getContext(), R.drawable.paid_content, ImageSpan.ALIGN_CENTER);
        } else {
            imageSpan = new ImageSpan(getContext(), R.drawable.paid_content);
        }
        str = "  " + str;
        SpannableString ss = new SpannableString(str);
        ss.setSpan(imageSpan, 0, 1, 0);
        return ss;
    }

    //endregion

    //region View Holder
    public static class ViewHolder {
        public View view;
        public TextView title;
        public TextView desc;
        public TextView pubDate;
        public ImageView icon;
        public ImageView photosIcon;
        public ImageView videoIcon;
        public ImageView contentType;
        public ImageView ivPlayIcon;
        public TextView photoCount;
        public FrameLayout adLayout;
        public FrameLayout native_ad;
        public View adSeparator;
        /**
         * 0 for the feature row and 1 for regular rows. It decides whether a recycled view can be
         * reused.
         */
        private int rowType;
    }
    //endregion
}
