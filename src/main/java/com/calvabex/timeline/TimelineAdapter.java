/*
 * Renders a section's content as a grid of rows, each holding numColumns cells, and mixes inline
 * advertising into chosen rows. Items come from the static SectionFront.mContentList rather than
 * the adapter's own list: getCount groups them into rows, and getView fills each row's columns
 * through createCell. initAdapterSettings runs from the constructor. It reads ad placement rules
 * from section and app preferences, requests banner views that arrive through onAdContainerReady,
 * and starts a Google native ad load that can fall back to a Facebook native ad. getView then
 * places the stored native ad, or a rotating banner, into rows whose indexes match those rules.
 */
package com.calvabex.timeline;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvabex.activity.SectionFront;
import com.calvabex.ads.AdUtils;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.database.ContentTable;
import com.calvabex.mflib_common.R;
import com.calvabex.model.AdProperties;
import com.calvabex.presenter.onAdContainerReadyListener;
import com.calvabex.utils.ArticleTimeStamp;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The context must be the SectionFront activity, because cells cast it to their click listener and
 * the Google native ad callback casts it to an Activity.
 */
public class TimelineAdapter extends ArrayAdapter<ContentTable.ContentItem> implements onAdContainerReadyListener{
    /**
     * Cells per row, used both to group items into rows in getCount and to choose which column
     * views are shown.
     */
    private final int numColumns;
    private final DisplayImageOptions imgOptions = Utils.getImageOptions();
    /**
     * Recomputed for each cell from that item's section in createCell, so it reflects the most
     * recent cell filled.
     */
    private boolean canUsePaidContentIcon = false;
    /**
     * Read once from a boolean resource; the paid icon is drawn only when this is true, the item
     * is paid and its section qualifies.
     */
    private boolean usePaidContentIcon = false;
    private final Context mContext;
    /**
     * Zone name from app preferences; when empty, timestamps are shown without conversion.
     */
    private String timeZone = null;
    private NativeAd facebookNativeAd = null;
    private LinearLayout facebookAdView;
    /**
     * Set only when the native ads JSON has fallback_to_fb equal to "1"; it gates the Facebook
     * request in showNativeAd.
     */
    private boolean fallback_to_fb = false;
    private String facebookPlacementID;
    /**
     * One-based row numbers (position + 1) that receive the Facebook native ad.
     */
    private Vector<Integer> indexes = new Vector<>();
    private UnifiedNativeAdView nativeAdView = null;
    private UnifiedNativeAd nativeContentAd;
    /**
     * First banner row, taken from section config, then app config, then a resource default, in
     * that order.
     */
    private int firstAdRowIndex;
    private int adFrequency;
    /**
     * Zero-based row positions for the Google native ad, stored as resource values minus one.
     */
    private int nativeAd1;
    private int nativeAd2;
    /**
     * Up to five banner views delivered through onAdContainerReady and filled from the front;
     * getAdIndex counts only the leading non-null slots.
     */
    private View adView[] = new View[5];
    /**
     * Rotation cursor into adView, advanced each time a banner row is bound.
     */
    private int ad_position = 0;
    private int ad_width = 0;
    private int ad_height = 0;
    /**
     * One-based row numbers that get a banner, built by AdUtils from the start row and frequency.
     */
    private Stack<Integer> adPositions = new Stack<>();

    public TimelineAdapter(Context context, int numColumns) {
        // The layout id passed here is never used to inflate rows, because getView builds every
        // row itself.
        super(context, -1);
        this.mContext = context;
        this.numColumns = numColumns;
        // This reads SectionFront.mSection, so that static section must already be set when the
        // adapter is constructed.
        initAdapterSettings(mContext);
    }

    /**
     * Returns true when the section has a product code that is neither empty nor the text "null".
     * If the forcePaidContentIcon resource is set, it also requires a usable login URL, using the
     * authentication URL when the login URL is empty. A null section returns false.
     */
    private boolean canUsePaidContentIcon(SectionHandler.NewsSection section) {
        if (section != null){
            if (!TextUtils.isEmpty(section.mProductCode) && !section.mProductCode.equalsIgnoreCase("null")) {
                if (mContext.getResources().getBoolean(R.bool.forcePaidContentIcon)) {
                    ConfigPrefs.AppPrefs appPrefs = new ConfigPrefs.AppPrefs(mContext);
                    String loginUrl = appPrefs.getLoginUrl();
                    if (TextUtils.isEmpty(loginUrl)) {
                        ConfigPrefs.AppPrefs authenticationPrefs = new ConfigPrefs.AppPrefs(mContext);
                        loginUrl = authenticationPrefs.getAuthenticationUrl();
                    }

                    // The literal text "null" counts as missing here, matching the product code
                    // check.
                    if (loginUrl != null && loginUrl.length() > 0 && !loginUrl.equalsIgnoreCase("null")) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        // The count is taken from SectionFront's static list, not from this ArrayAdapter's own
        // storage, which getCount never reads.
        if (SectionFront.mContentList == null) {
            return 0;
        }

        int count = SectionFront.mContentList.size();
        // Rounds the item count up to a multiple of numColumns so a partial last row is still
        // counted: 7 items in 3 columns becomes 9, which gives 3 rows.
        while ((count % numColumns) > 0) {
            ++count;
        }

        return count / numColumns;
    }

    private void createCell(final int row, final int column, final View rowView, Utils.ViewHolder vh){
        // Maps row and column to a list index: row 2, column 1 with 3 columns gives 2 * 3 + 1 = 7.
        final int offset = row * numColumns + column;
        if (offset >= SectionFront.mContentList.size()) {
            // Cells past the end of the list are made INVISIBLE rather than GONE, so the partial
            // last row keeps its column widths.
            rowView.setVisibility(View.INVISIBLE);
            return;
        }

        rowView.setVisibility(View.VISIBLE);
        // The list index is stored as the tag for the click listener, which is the SectionFront
        // activity itself.
        rowView.setTag(offset);
        rowView.setOnClickListener((SectionFront) mContext);

        if (SectionFront.mContentList.get(offset) instanceof ContentTable.ContentItem) {
            ContentTable.ContentItem cItem = SectionFront.mContentList.get(offset);
            View subView = null;

            String iconPath = cItem.getIconPath();
            boolean hasIcon = false;
            // A path holding the text "null" is treated as no image.
            if (!TextUtils.isEmpty(iconPath) && !iconPath.equalsIgnoreCase("null"))
                hasIcon = true;

            // Each column view holds both an image and a text-only variant, and exactly one of
            // them is made visible for the item.
            if (hasIcon) {
                View cellWithoutImage = rowView.findViewById(R.id.cellWithoutImage);
                cellWithoutImage.setVisibility(View.INVISIBLE);

                subView = rowView.findViewById(R.id.cellWithImage);
                subView.setVisibility(View.VISIBLE);

                // One ViewHolder is shared by every column of the row, so these fields are
                // overwritten for each cell and end up pointing at the views of the last cell
                // filled.
                vh.desc = (TextView) subView.findViewById(R.id.description);

                vh.contentType = (ImageView) subView.findViewById(R.id.type);
                vh.photoCount = (TextView) subView.findViewById(R.id.photoCount);
                vh.photosIcon = (ImageView) subView.findViewById(R.id.photos);
                vh.videoIcon = (ImageView) subView.findViewById(R.id.video);
                vh.icon = (ImageView) subView.findViewById(R.id.thumbnail);
                vh.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

                ImageLoader.getInstance().displayImage(iconPath, vh.icon, imgOptions);
                // Video and audio show a play badge; the stacked photos icon appears only when
                // there is more than one media item.
                if (cItem.getType().equals("video") || cItem.getType().equals("audio")) {
                    if (cItem.getMediaCount() > 1)
                        vh.photosIcon.setVisibility(View.VISIBLE);
                    else
                        vh.photosIcon.setVisibility(View.GONE);

                    vh.photoCount.setVisibility(View.GONE);
                    vh.videoIcon.setVisibility(View.GONE);

                    vh.contentType.setVisibility(View.VISIBLE);
                    vh.contentType.setImageResource(R.drawable.play);
                } else if (cItem.getType().equals("gallery")) {
                    vh.contentType.setVisibility(View.VISIBLE);
                    vh.contentType.setImageResource(R.drawable.gallery);

                    vh.photosIcon.setVisibility(View.VISIBLE);
                    vh.photoCount.setVisibility(View.VISIBLE);
                    // The gallery count comes from SectionFront.getPhotoCount, not from the item's
                    // own media count.
                    int mediaCount = SectionFront.getPhotoCount(cItem);
                    vh.photoCount.setText(mediaCount+"");

                    vh.videoIcon.setVisibility(View.GONE);

                } else {
                    // Other items show no type badge, but can still flag multiple media and an
                    // embedded video.
                    vh.photoCount.setVisibility(View.GONE);
                    vh.contentType.setVisibility(View.GONE);

                    if (cItem.getMediaCount() > 1)
                        vh.photosIcon.setVisibility(View.VISIBLE);
                    else
                        vh.photosIcon.setVisibility(View.GONE);

                    if (cItem.hasVideo())
                        vh.videoIcon.setVisibility(View.VISIBLE);
                    else
                        vh.videoIcon.setVisibility(View.GONE);
                }

            } else {
                // Text-only cells are the only ones that can show the description; the image
                // variant never does.
                View cellWithImage = rowView.findViewById(R.id.cellWithImage);
                cellWithImage.setVisibility(View.INVISIBLE);
                subView = rowView.findViewById(R.id.cellWithoutImage);
                subView.setVisibility(View.VISIBLE);

                vh.desc = (TextView) subView.findViewById(R.id.description);
            }

            vh.title = (TextView) subView.findViewById(R.id.title);
            vh.pubDate = (TextView) subView.findViewById(R.id.pubDate);

            // The item's own section, not the section front, decides the paid icon and the label
            // shown in timeline dates.
            SectionHandler.NewsSection section = SectionHandler.getSection(cItem.getSectionID());
            canUsePaidContentIcon = canUsePaidContentIcon(section);
            String title = cItem.getTitle();
            if (title != null) {
                if (usePaidContentIcon && cItem.isPaid()) {
                    if (canUsePaidContentIcon) {
                        // Prefixing two spaces and covering the first character with the drawable
                        // puts the icon before the title, with the second space as a gap.
                        ImageSpan imgSpan = new ImageSpan(mContext,
                                R.drawable.paid_content);

                        SpannableString uncoloredString = new SpannableString("  " + title);
                        uncoloredString.setSpan(imgSpan, 0, 1, 0);
                        vh.title.setText((CharSequence) uncoloredString);
                    } else {
                        vh.title.setText(title);
                    }
                } else {
                    vh.title.setText(title);
                }
            }

            String desc = cItem.getDescription();

            // The description shows only in text-only cells and only when non-empty; otherwise it
            // is hidden so a recycled view does not keep stale text.
            if (vh.desc != null && !hasIcon && !TextUtils.isEmpty(desc)) {
                vh.desc.setText(desc);
                vh.desc.setVisibility(View.VISIBLE);
            } else if (vh.desc != null) {
                vh.desc.setVisibility(View.GONE);
            }

            // The modified publish date takes precedence, and the original publish date is used
            // only when it is missing.
            Timestamp timestamp = cItem.getModifiedPubDate();
            if (timestamp == null)
                timestamp = cItem.getPubDate();

            if (timestamp != null) {
                // Converts to local time only for items whose section has no URL, and only when a
                // zone is configured.
                if (section != null && section.mUrl == null && (timeZone != null && timeZone.length() > 0))
                    timestamp = ArticleTimeStamp.convertToLocalTime(timestamp, timeZone);

                String time = ArticleTimeStamp.getTimeStamp(mContext, timestamp, false);
                // Timeline sections prefix the time with the item's section label and a bullet;
                // other sections show the time uppercased.
                if (SectionFront.mSection.mSectionType == SectionHandler.SectionType.TIMELINE) {
                    vh.pubDate.setText(section.mLabel + "  \u25CF  " + time);
                } else {
                    vh.pubDate.setText(time.toUpperCase());
                }
            }
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View rowView = null;

        try {
            Utils.ViewHolder vh;
            if (v != null) {

                vh = (Utils.ViewHolder) v.getTag();
                if ((vh != null) && (vh.rowType == Utils.ViewHolder.RowType.ROW_WITH_ICON)) {
                    rowView = v;
                }
            } else {
                vh = null;
            }

            if (rowView == null) {
                // New rows cache their two ad containers in the holder so later binds skip those
                // lookups.
                rowView = View.inflate(mContext, R.layout.timeline_row, null);

                vh = new Utils.ViewHolder();
                vh.rowType = Utils.ViewHolder.RowType.ROW_WITH_ICON;
                vh.adLayout = (FrameLayout) rowView.findViewById(R.id.dfp_banner_ad);
                vh.native_ad = (FrameLayout) rowView.findViewById(R.id.native_ad_container);
                rowView.setTag(vh);
            }

            try {
                // position is zero-based here and is compared with nativeAd1 and nativeAd2, which
                // were stored as resource values minus one.
                if (nativeContentAd != null && nativeAdView != null && (nativeAd1 == position || nativeAd2 == position)) {
                    // The one native ad view moves between rows. A View that already has a parent
                    // cannot be added elsewhere, so it is first detached from the row that last
                    // showed it.
                    if (nativeAdView.getParent() != null)
                        ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
                    try {
                        vh.native_ad.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    vh.native_ad.addView(nativeAdView);
                    vh.native_ad.setVisibility(View.VISIBLE);
                } else if (nativeContentAd == null && facebookNativeAd != null & facebookAdView != null && indexes.contains(position + 1)) {
                    if (facebookAdView.getParent() != null)
                        ((ViewGroup) facebookAdView.getParent()).removeView(facebookAdView);
                    try {
                        vh.native_ad.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    vh.native_ad.addView(facebookAdView);
                    vh.native_ad.setVisibility(View.VISIBLE);
                } else {
                    // Rows without a native ad clear and collapse the container, since a recycled
                    // row may still hold one.
                    if (facebookAdView != null) {
                        vh.native_ad.removeView(facebookAdView);
                    }
                    if (nativeAdView != null)
                        vh.native_ad.removeView(nativeAdView);
                    try {
                        vh.native_ad.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (vh.native_ad != null)
                        vh.native_ad.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            // An adFrequency of zero or less disables banners entirely and only hides the banner
            // container; otherwise the one-based row number decides.
            if (adFrequency > 0) {
                if (isAdNeeded(position+1)) {
                    // Each banner row takes the next slot in rotation, so with three banners
                    // loaded, successive ad rows show slots 0, 1, 2, 0 and so on.
                    int updatedAdIndex = getAdIndex();
                    Log.e("MF", "Ad "+updatedAdIndex+" Loaded at position: "+position);
                    vh.adLayout.removeView(adView[updatedAdIndex]);
                    try {
                        vh.adLayout.removeAllViews();
                        // The chosen banner may still sit in another row's container, so removeAds
                        // detaches it there before it is added here.
                        FrameLayout parent1 = adView[updatedAdIndex] == null ? null : ((FrameLayout) adView[updatedAdIndex].getParent());
                        if (parent1 != null)
                            removeAds(parent1);

                        if (adView[updatedAdIndex] != null) {
                            // AdView banners get a fixed 320 by 50 dp size converted to pixels for
                            // the current display; any other view fills the width and wraps its
                            // height.
                            if (adView[updatedAdIndex] instanceof AdView) {
                                float px320 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, mContext.getResources().getDisplayMetrics());
                                float px50 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics());
                                adView[updatedAdIndex].setLayoutParams(
                                        new ViewGroup.LayoutParams(
                                                (int)px320,
                                                (int)px50));

                            } else {
                                adView[updatedAdIndex].setLayoutParams(
                                        new ViewGroup.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT));
                            }
                            vh.adLayout.addView(adView[updatedAdIndex]);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((LinearLayout) vh.adLayout.getParent()).setVisibility(adView[updatedAdIndex] != null ? View.VISIBLE : View.GONE);
                } else {
                    try {
                        vh.adLayout.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Clears any of the stored banners from a recycled row that is not a banner
                    // row.
                    removeAds(vh.adLayout);

                    ((LinearLayout) vh.adLayout.getParent()).setVisibility(View.GONE);
                }
            } else {
                ((LinearLayout) vh.adLayout.getParent()).setVisibility(View.GONE);
            }

            LinearLayout linearLayout = (LinearLayout) rowView;
            // The weight sum equals the column count so each visible column takes an equal share
            // of the width.
            linearLayout.setWeightSum(numColumns);

            View col1 = null;
            View col2 = null;
            View col3 = null;
            // Unused columns are GONE, unlike empty cells in createCell, which stay INVISIBLE.
            if (numColumns == 1) {
                rowView.findViewById(R.id.col2).setVisibility(View.GONE);
                rowView.findViewById(R.id.col3).setVisibility(View.GONE);
            } else if (numColumns == 2) {
                rowView.findViewById(R.id.col3).setVisibility(View.GONE);
            }

            // Fall-through: three columns fetch col3, col2 and col1; two columns fetch col2 and
            // col1; default shares the three-column path.
            switch (numColumns) {
                default:
                case 3:
                    col3 = rowView.findViewById(R.id.col3);
                case 2:
                    col2 = rowView.findViewById(R.id.col2);
                case 1:
                    col1 = rowView.findViewById(R.id.col1);
                    break;
            }

            // Each column gets its own cell for this row, in order col1 to col3.
            for(int i = 0; i < numColumns; ++i) {
                View col = null;
                if(i == 0)
                    col = col1;
                else if (i == 1)
                    col = col2;
                else if (i == 2)
                    col = col3;
                createCell(position, i, col, vh);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (rowView == null)
            rowView = new View(mContext);

        return rowView;
    }

    /**
     * Counts filled slots from the front, stopping at the first null, then returns the cursor and
     * advances it, wrapping to 0 once the cursor reaches that count. With 3 banners, successive
     * calls return 0, 1, 2, 0, 1. With none loaded it returns 0, and the caller finds a null slot
     * and hides the banner container.
     */
    private int getAdIndex() {

        int adCount = 0;
        for (int i = 0; i < 5; i++) {
            if (adView[i] == null) {
                break;
            } else {
                adCount++;
            }
        }

        if (ad_position < adCount) {
            int index = ad_position;
            ad_position++;
            if (index >= 5) {
                ad_position = 0;
                return 0;
            }
            return index;
        } else if (ad_position >= adCount) {
            ad_position = 0;
            ad_position++;
            return ad_position - 1;
        }
        return 0;

    }

    /**
     * Detaches every stored banner from the given container. Each removal is tried separately so
     * that one failure does not stop the rest.
     */
    private void removeAds(FrameLayout adLayout) {
        for (int i = 0; i < 5; i++) {
            try {
                adLayout.removeView(adView[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests one Google unified native ad. It runs only on phones, only when both native
     * positions are configured, and only if no Google ad is held yet. The ad unit id is the DFP
     * banner id from app preferences. A successful load stores the ad and builds its view; a
     * failure calls showNativeAd for the Facebook fallback.
     */
    private void loadNativeAd() {
        if (MFApp.isPhone() && nativeAd1 >= 0 && nativeAd2 > 0 && nativeAdView == null && nativeContentAd == null) {
            ConfigPrefs.AppPrefs appPrefs = new ConfigPrefs.AppPrefs(mContext);
            String nativeAd1Id = appPrefs.getDfpBannerAd();
            AdLoader.Builder builder = new AdLoader.Builder(mContext, nativeAd1Id);
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    Log.d("Google Ad:", "Loaded google native ad.");
                    if (unifiedNativeAd != null) {
                        // If the activity has been destroyed by the time the ad arrives, the ad is
                        // destroyed instead of kept.
                        if (((Activity) mContext).isDestroyed()) {
                            unifiedNativeAd.destroy();
                        } else {
                            nativeContentAd = unifiedNativeAd;
                            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            nativeAdView = (UnifiedNativeAdView) inflater.inflate(R.layout.native_ad_timeline, null);
                            // Rows pick up the new ad the next time getView binds them; nothing
                            // here refreshes the list.
                            populateContentAdView();
                        }
                    }
                }
            });


            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.w("Google Ad:", "DFP native ad failed to load: " + errorCode);
                    showNativeAd();
                }

                @Override
                public void onAdOpened() {
                    // Ad opens are logged to both analytics services, with DFP as the provider.
                    Analytics.logEvent("Advertisement Tapped", "Selection",
                            "Native Ad");

                    FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped")
                            .add(FBAnalytics.Param.AD_TYPE, "Native")
                            .add(FBAnalytics.Param.AD_PROVIDER, "DFP")
                            .build()
                    );


                    Log.d("Google Ad:", "DFP Native ad opened..");
                    super.onAdOpened();
                }

            }).build();
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            adLoader.loadAd(adRequest);
        }
    }

    /**
     * Loads a Facebook native ad with the placement id from the native ads JSON, caching all of
     * its media. It runs when the device is not a phone or when fallback_to_fb is set. getView
     * shows the result only while no Google native ad is present.
     */
    private void showNativeAd() {
        if (!MFApp.isPhone() || fallback_to_fb) {
            facebookNativeAd = new NativeAd(mContext, facebookPlacementID);
            facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig()
                    .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                    .withAdListener(new NativeAdListener() {
                        @Override
                        public void onMediaDownloaded(Ad ad) {
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            Log.w("Facebook Ad", "onError: " + adError.getErrorMessage() + " Error Code: " + adError.getErrorCode());
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            Log.d("Facebook Ad", "Ad Loaded.");
                            try {
                                // Ignores callbacks for any ad other than the current one, so a
                                // stale load cannot replace the view.
                                if (facebookNativeAd == null || facebookNativeAd != ad) {
                                    return;
                                }
                                // Any earlier view registration is released before the freshly
                                // inflated layout is registered.
                                if (facebookNativeAd != null)
                                    facebookNativeAd.unregisterView();

                                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                facebookAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_facebook_timeline, null);

                                TextView nativeAdTitle = (TextView) facebookAdView.findViewById(R.id.native_ad_title);
                                MediaView nativeAdMedia = (MediaView) facebookAdView.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = (Button) facebookAdView.findViewById(R.id.native_ad_call_to_action);
                                TextView sponsoredLabel = (TextView) facebookAdView.findViewById(R.id.txt_sponsor);

                                nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                                // When there is no call to action, the button is INVISIBLE rather
                                // than GONE, so it keeps its space in the layout.
                                nativeAdCallToAction.setVisibility(facebookNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
                                sponsoredLabel.setText(facebookNativeAd.getSponsoredTranslation());

                                LinearLayout adChoicesContainer = (LinearLayout) facebookAdView.findViewById(R.id.ad_choices_container);
                                // The container is cleared before the ad choices view is added, so
                                // it never holds more than that one view.
                                AdOptionsView adOptionsView = new AdOptionsView(mContext, facebookNativeAd, null);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);
                                List<View> clickableViews = new ArrayList<>();
                                // Only the call-to-action button is registered as clickable; the
                                // media view is passed separately.
                                clickableViews.add(nativeAdCallToAction);


                                facebookNativeAd.registerViewForInteraction(facebookAdView, nativeAdMedia, clickableViews);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            Analytics.logEvent("Advertisement Tapped", "Selection",
                                    "Native Ad");

                            FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped")
                                    .add(FBAnalytics.Param.AD_TYPE, "Native")
                                    .add(FBAnalytics.Param.AD_PROVIDER, "Facebook")
                                    .build()
                            );

                            Log.d("Facebook Ad", "FB Native ad clicked.");
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            Log.d("Facebook Ad", "onLoggingImpression");
                        }
                    })
                    .build());
        }
    }

    /**
     * Fills the inflated Google native layout: a fixed SPONSORED label in the date slot, then the
     * headline and the first image. The headline and image views are registered with the ad view,
     * and setNativeAd comes last, after those asset views are registered.
     */
    private void populateContentAdView() {
        TextView textView = (TextView) nativeAdView.findViewById(R.id.pubDate);
        textView.setText("SPONSORED");

        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.title));
        ImageView imageView = ((ImageView) nativeAdView.findViewById(R.id.thumbnail));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        nativeAdView.setImageView(imageView);

        ((TextView) nativeAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());

        // Only the first image is used; with none, the thumbnail keeps whatever the layout gives
        // it.
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) nativeAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        nativeAdView.setNativeAd(nativeContentAd);

    }

    @Override
    public void onAdContainerReady(View view) {
        for (int i = 0; i < 5; i++) {
            if (adView[i] == null) {
                adView[i] = view;
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Row numbers here are one-based; getView passes position + 1.
     */
    private boolean isAdNeeded(int rowNumber) {
        if (adPositions.contains(rowNumber)) {
            return true;
        }
        return false;
    }

    /**
     * Starts five banner requests, passing this adapter as the listener whose onAdContainerReady
     * stores each delivered view.
     */
    public void getAds() {
        for (int i = 0; i < 5; i++) {
            AdUtils.initBannerAdWaterFall(mContext, SectionFront.mSection, this, false);
        }
    }

    /**
     * Resolves every ad setting and both paid icon flags. The whole body is wrapped so that a
     * failure leaves any later fields at their current values.
     */
    public void initAdapterSettings(Context context) {
        try {
            // Banner requests start before the placement rows are known; delivered views only fill
            // slots, and the rows that show them are chosen later in getView.
            getAds();
            ConfigPrefs.AppPrefs appPrefs = new ConfigPrefs.AppPrefs(context);
            // The resource values are one-based rows; subtracting one makes them comparable with
            // getView's zero-based position.
            nativeAd1 = context.getResources().getInteger(R.integer.nativeAd1) - 1;
            nativeAd2 = context.getResources().getInteger(R.integer.nativeAd2) - 1;
            AdProperties sectionsAdProperty = null, configAdProperty = null;
            try {
                // Section-level ad JSON overrides the app-wide JSON field by field, and empty JSON
                // is used when either source is missing.
                if (SectionFront.mSection != null && !TextUtils.isEmpty(SectionFront.mSection.mBannerAdJson)) {
                    sectionsAdProperty = new AdProperties(SectionFront.mSection.mBannerAdJson);
                } else {
                    sectionsAdProperty = new AdProperties("");
                }
                if (!TextUtils.isEmpty(appPrefs.getBannerAds())) {
                    configAdProperty = new AdProperties(appPrefs.getBannerAds());
                } else {
                    configAdProperty = new AdProperties("");
                }

                String adStartIndex = "";
                String adInlineFrequency = "";

                if (!TextUtils.isEmpty(sectionsAdProperty.getSectionInlineStartRow())) {
                    adStartIndex = sectionsAdProperty.getSectionInlineStartRow();
                } else {
                    adStartIndex = configAdProperty.getSectionInlineStartRow();
                }

                if (!TextUtils.isEmpty(sectionsAdProperty.getSectionInlineFreq())) {
                    adInlineFrequency = sectionsAdProperty.getSectionInlineFreq();
                } else {
                    adInlineFrequency = configAdProperty.getSectionInlineFreq();
                }

                // Values missing from both sources fall back to integer resources, and a parse
                // error in either value resets both to the resources.
                if (!TextUtils.isEmpty(adStartIndex)) {
                    firstAdRowIndex = Integer.parseInt(adStartIndex);
                } else {
                    firstAdRowIndex = context.getResources().getInteger(R.integer.firstAdRowNumber);
                }

                if (!TextUtils.isEmpty(adInlineFrequency)) {
                    adFrequency = Integer.parseInt(adInlineFrequency);
                } else {
                    adFrequency = context.getResources().getInteger(R.integer.adFrequency);
                }

            } catch (Exception e) {
                e.printStackTrace();

                firstAdRowIndex = context.getResources().getInteger(R.integer.firstAdRowNumber);
                adFrequency = context.getResources().getInteger(R.integer.adFrequency);
            }
            // The row numbers produced here are compared against position + 1 in getView.
            adPositions = AdUtils.getAdPositions(firstAdRowIndex, adFrequency);

            try {
                String fbNative_json = appPrefs.getNativeAds();
                if (!TextUtils.isEmpty(fbNative_json)) {
                    JSONObject object = new JSONObject(fbNative_json);
                    // Only the text "1" enables the fallback, and the indexes and placement id are
                    // read only in that case.
                    fallback_to_fb = object.optString("fallback_to_fb").equals("1");
                    if (fallback_to_fb) {
                        JSONArray jsonArray = object.getJSONArray("indexes");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each entry must be a JSON integer; any other value throws, which
                                // keeps the entries added so far and leaves the placement id
                                // unset.
                                indexes.add((Integer) jsonArray.get(i));
                            }

                            facebookPlacementID = object.getString("fanid_android");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Runs after nativeAd1 and nativeAd2 are set, because loadNativeAd checks both of
            // them.
            loadNativeAd();

            // Uses the section front's own section here, while createCell recomputes this flag for
            // each item.
            canUsePaidContentIcon = canUsePaidContentIcon(SectionFront.mSection);
            usePaidContentIcon = mContext.getResources().getBoolean(R.bool.usePaidContentIcon);

            // Read once, and used for every cell's timestamp conversion.
            timeZone = new ConfigPrefs.AppPrefs(mContext).getTimezone();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
