/*
 * Supplies a list adapter that lays out the shared SectionFront.mContentList as rows of one to
 * three story cells and puts banner and native ad views into chosen rows. Construction runs
 * initAdapterSettings, which requests five banner waterfalls, reads the ad row rules and native ad
 * settings, starts a DFP native ad load that can fall back to a Facebook native ad, and picks
 * timeline or section-front row layouts. Banner views arrive through onAdContainerReady into a
 * five-slot array and trigger a refresh. getView then moves each shared ad view into the row that
 * needs it, detaching it from its earlier parent first, and fills the row's cells through
 * createCell.
 */
package com.calvabex.activity;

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
import com.calvabex.ads.AdUtils;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.database.ContentTable;
import com.calvabex.database.SectionTable;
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
 * Item data is not kept in the ArrayAdapter's own list: getCount and createCell read
 * SectionFront.mContentList directly, and once there is more than one column the adapter counts
 * rows, not items.
 */
public class SectionFrontAdapter extends ArrayAdapter<ContentTable.ContentItem> implements onAdContainerReadyListener {

    /**
     * Must be the SectionFront activity: createCell casts it to SectionFront to use as each cell's
     * click listener, and the native ad callback casts it to Activity.
     */
    private final Context mContext;
    private int layoutResId;
    private int featureRowLayoutResId;
    /**
     * Static, so every instance shares it and each constructor overwrites it; getCount, createCell
     * and getView all read it, and getView fills at most three columns (col1 to col3).
     */
    public static int numColumns;
    /**
     * When true, row 0 inflates featureRowLayoutResId; with two columns the feature row shows one
     * item only, so the item index of every later row shifts back by one.
     */
    public static boolean useFeatureRow;
    private final DisplayImageOptions imgOptions = Utils.getImageOptions();

    /**
     * Zero-based row positions for the DFP native ad, read from resources minus one in
     * initAdapterSettings.
     */
    private int nativeAd1;
    private int nativeAd2;
    /**
     * Last result of getCount; because it lives in a field, a null content list returns the
     * previous count.
     */
    private int count;
    private boolean useTimelineLayout = true;
    /**
     * Recomputed in createCell for each item's own section, so the value set in
     * initAdapterSettings only lasts until the first cell is drawn.
     */
    private boolean canUsePaidContentIcon =false;
    private boolean usePaidContentIcon =false;
    /**
     * Zone name passed to ArticleTimeStamp.convertToLocalTime; read from app prefs, and conversion
     * is skipped when it is null or empty.
     */
    private String timeZone = null;

    /**
     * Facebook native ad fallback state: the ad, its inflated view, the placement id from the
     * native-ads JSON, and the one-based row numbers that may show it.
     */
    private NativeAd facebookNativeAd = null;
    private FrameLayout facebookAdView;
    /**
     * Resolved in initAdapterSettings from section settings, then app settings, then resources; a
     * firstAdRowIndex of 1 puts a banner in row 0.
     */
    private  int firstAdRowIndex,adFrequency;
    private String facebookPlacementID;
    private boolean fallback_to_fb = false ;
    /**
     * One-based row numbers: getView compares them with position + 1.
     */
    private Vector<Integer> indexes = new Vector<Integer>();

    /**
     * DFP native ad and its view, both null until the load succeeds; the single view is moved
     * between rows nativeAd1 and nativeAd2.
     */
    private UnifiedNativeAd nativeContentAd;
    private UnifiedNativeAdView nativeAdView = null;

    private View[] adView = new View[5];  // 5 concurrent ads.
    private int ad_position = 0; // Ad position counter for maintaining invisible ads swaping.
    private int ad_width = (int) 0;
    private int ad_height = 0;
    /**
     * One-based row numbers that get a banner, built from firstAdRowIndex and adFrequency;
     * isAdNeeded is called with position + 1.
     */
    private Stack<Integer> adPositions = new Stack<>();

    /**
     * mContext and numColumns are set before initAdapterSettings, which reads prefs and resources
     * through the context. The -1 resource id is never inflated by the base class because getView
     * is overridden.
     */
    public SectionFrontAdapter(final Context context, final int columns) {
        super(context, -1);
        mContext = context;
        numColumns = columns;
        initAdapterSettings(mContext);
    }

    /**
     * Decides between timeline and section-front layouts from the current content list. On a phone
     * only the first item counts: a photo, video or audio type, case ignored, picks timeline. On a
     * tablet every item needs an icon path; an empty list passes the loop and returns true, while
     * a null list ends in the catch and returns false.
     */
    private boolean shallUseTimelineUI() {
        try {
            if (MFApp.isPhone()) {
                final String type = SectionFront.mContentList.get(0).getType();
                if (!TextUtils.isEmpty(type) && (type.equalsIgnoreCase("photo") || type.equalsIgnoreCase("video") || type.equalsIgnoreCase("audio"))) {
                    return true;
                }
            } else {
                for (int i = 0, len = SectionFront.mContentList.size(); i < len; i++)
                    if (TextUtils.isEmpty(SectionFront.mContentList.get(i).getIconPath())) {
                        return false;
                    }
                return true;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns true only when the section has a real product code (not null, empty or the text
     * "null") and either the forcePaidContentIcon resource is set or a login URL, or failing that
     * an authentication URL, is configured and is not empty or "null".
     */
    private boolean canUsePaidContentIcon(SectionHandler.NewsSection newsSection) {

        if (newsSection == null || newsSection.mProductCode == null
                || newsSection.mProductCode.length() <= 0 || newsSection.mProductCode.equalsIgnoreCase("null")) {
            return false;
        }

        if (mContext.getResources().getBoolean(R.bool.forcePaidContentIcon)) {
            return true;
        }

        // The authentication URL is read only when the login URL is empty.
        String myUrl = new ConfigPrefs.AppPrefs(mContext).getLoginUrl();

        if (TextUtils.isEmpty(myUrl)) {
            myUrl = new ConfigPrefs.AppPrefs(mContext).getAuthenticationUrl();
        }

        if (myUrl == null
                || myUrl.length() <= 0
                || myUrl.equalsIgnoreCase("null")) {
            return false;
        }

        return true;
    }

    /**
     * Returns the number of rows, not items: items are padded up to a multiple of numColumns, then
     * divided. Example: 7 items in 3 columns gives 7→9, so 3 rows. With a feature row in 2 columns
     * one extra slot is added first because row 0 holds a single item: 7→8, so 4 rows (item 0;
     * 1,2; 3,4; 5,6).
     */
    @Override
    public int getCount() {

        if (SectionFront.mContentList != null) {
            count = SectionFront.mContentList.size();

            if (numColumns > 1) {
                if (useFeatureRow) {
                    if (numColumns == 2) // if feature row uses 2 columns then we
                        // add one column for the additional data
                        ++count;

                    // Rounds count up to the next multiple of numColumns, so a partly filled last
                    // row is still counted.
                    while (count % numColumns > 0) {
                        ++count;
                    }

                    count /= numColumns;
                } else {
                    int mod = count % numColumns;
                    while (mod > 0) {
                        ++count;
                        mod = count % numColumns;
                    }
                    count /= numColumns;
                }
            }
        }
        return count;
    }

    /**
     * Fills one cell of a row with the item at the computed list index and returns false when that
     * index is past the end of the list. holder's view fields are overwritten for each cell, so
     * they only describe the cell just drawn.
     */
    private boolean createCell(final int position, final int cellIndex, View convertView, final Utils.ViewHolder holder) {

        // Example: two columns with a feature row, row 2, cell 1 gives 2*2+1 = 5, then minus one
        // below = item 4, because row 0 held only item 0.
        int index = position * numColumns + cellIndex;

        if (position > 0 && useFeatureRow) {
            if (numColumns == 2) {
                --index;
            }
        }

        // Out-of-range cells are hidden: GONE in a single column so the row collapses, INVISIBLE
        // otherwise so the filled cells keep their share of the width.
        if (index >= SectionFront.mContentList.size()) {
            convertView.setVisibility(numColumns == 1 ? View.GONE : View.INVISIBLE);
            return false;
        }

        convertView.setVisibility(View.VISIBLE);
        // The cell's tag holds its list index and SectionFront is its click listener; the row
        // view's own tag stays the ViewHolder.
        convertView.setTag(index);
        convertView.setOnClickListener((SectionFront) mContext);

        final ContentTable.ContentItem item = SectionFront.mContentList.get(index);

        final String imgLink = item.getIconPath();

        // An icon path of the literal text "null" counts as no image.
        boolean hasImage = !TextUtils.isEmpty(imgLink) && !imgLink.equalsIgnoreCase("null");

        // Rows after the first hold both image and text-only variants; the unused one is made
        // INVISIBLE and lookups continue inside the chosen one. Row 0 uses the cell itself for the
        // image variant.
        if (hasImage) {
            if (position > 0) {
                convertView.findViewById(R.id.cellWithoutImage).setVisibility(View.INVISIBLE);
                convertView = convertView.findViewById(R.id.cellWithImage);
                convertView.setVisibility(View.VISIBLE);
            }

            holder.desc = (TextView) convertView.findViewById(R.id.description);
            holder.contentType = (ImageView) convertView.findViewById(R.id.type);
            holder.photoCount = (TextView) convertView.findViewById(R.id.photoCount);
            holder.photosIcon = (ImageView) convertView.findViewById(R.id.photos);
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.video);
            holder.icon = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(imgLink, holder.icon, imgOptions);

            // Video and audio items show the play overlay; the photos icon appears only when the
            // item has more than one media entry.
            if (item.getType().equals("video") || item.getType().equals("audio")) {
                holder.photosIcon.setVisibility(item.getMediaCount() > 1 ? View.VISIBLE : View.GONE);
                holder.photoCount.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.GONE);
                holder.contentType.setVisibility(View.VISIBLE);
                holder.contentType.setImageResource(R.drawable.play);
            } else if (item.getType().equals("gallery")) {
                holder.contentType.setVisibility(View.VISIBLE);
                holder.contentType.setImageResource(R.drawable.gallery);
                holder.photosIcon.setVisibility(View.VISIBLE);
                holder.photoCount.setVisibility(View.VISIBLE);
                final int photoCount = SectionFront.getPhotoCount(item);
                holder.photoCount.setText(photoCount + "");
                holder.videoIcon.setVisibility(View.GONE);
            } else {
                // Other types show no overlay; the photos icon needs more than one media entry and
                // the video icon needs hasVideo.
                holder.photoCount.setVisibility(View.GONE);
                holder.contentType.setVisibility(View.GONE);
                holder.photosIcon.setVisibility(item.getMediaCount() > 1 ? View.VISIBLE : View.GONE);
                holder.videoIcon.setVisibility(item.hasVideo() ? View.VISIBLE : View.GONE);
            }
        } else {
            // Text-only cells look up only the description here; title and date are looked up
            // below from the same variant.
            convertView.findViewById(R.id.cellWithImage).setVisibility(View.INVISIBLE);
            convertView = convertView.findViewById(R.id.cellWithoutImage);
            convertView.setVisibility(View.VISIBLE);
            holder.desc = (TextView) convertView.findViewById(R.id.description);
        }

        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.pubDate = (TextView) convertView.findViewById(R.id.pubDate);
        final SectionHandler.NewsSection section = SectionHandler.getSection(item.getSectionID());
        // Checked for each item's own section, because items in one list can belong to different
        // sections.
        canUsePaidContentIcon = canUsePaidContentIcon(section);

        if (item.getTitle() != null) {
            String headLine = item.getTitle();
            // The paid marker needs the usePaidContentIcon resource flag, an allowed section and a
            // paid item.
            if (usePaidContentIcon && item.isPaid()) {
                if (canUsePaidContentIcon) {
                    ImageSpan imageSpan = new ImageSpan(mContext, R.drawable.paid_content);
                    // Two leading spaces: the ImageSpan over index 0 to 1 replaces the first space
                    // with the paid_content drawable, and the second keeps it apart from the
                    // headline.
                    final SpannableString spannableString = new SpannableString("  " + headLine);
                    spannableString.setSpan(imageSpan, 0, 1, 0);
                    holder.title.setText(spannableString);
                } else {
                    holder.title.setText(headLine);
                }
            } else {
                holder.title.setText(headLine);
            }
        }

        final String desc = item.getDescription();

        // holder.desc can be null when the chosen layout has no description view; an empty
        // description hides the view.
        if (holder.desc != null && !TextUtils.isEmpty(desc)) {
            holder.desc.setText(desc);
            holder.desc.setVisibility(View.VISIBLE);
        } else if(holder.desc != null){
            holder.desc.setVisibility(View.GONE);
        }

        // The modified publication date wins and the original one is the fallback; a cell with
        // neither keeps whatever date text the recycled view last showed.
        Timestamp timestamp = item.getModifiedPubDate();
        if (timestamp == null) {
            timestamp = item.getPubDate();
        }
        if (timestamp != null) {
            // Time zone conversion applies only to items of a known section with no URL, and only
            // when a zone is configured.
            if (section != null && section.mUrl == null) {
                if (timeZone != null && timeZone.length() > 0) {
                    timestamp = ArticleTimeStamp.convertToLocalTime(timestamp, timeZone);
                }
            }
            final String timeStamp = ArticleTimeStamp.getTimeStamp(mContext, timestamp, false);
            holder.pubDate.setText(timeStamp);
        }

        return true;
    }

    /**
     * Row 0 and later rows use different holders, told apart by ViewHolder.rowType; a recycled
     * view of the other type is dropped and a fresh one inflated. Each branch first places or
     * clears the banner, then places or clears a native ad, then fills the cells.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        /** Check whether the current view can be simply recycled */

        if (position == 0) { // the first row is feature row
            Utils.ViewHolder holder = null;
            boolean viewExists = false;

            try {
                if (convertView != null) {
                    holder = (Utils.ViewHolder) convertView.getTag();
                    viewExists = holder != null && holder.rowType == Utils.ViewHolder.RowType.FEATURE_ROW;
                }
            } catch (final Exception e) {
                e.printStackTrace();
                // A tag that is not a ViewHolder makes the cast throw; the row then shows as an
                // empty View.
                return new View(mContext);
            }

            if (!viewExists) {
                convertView = null;
            }

            try {
                if (!viewExists) {
                    // Without a feature row, row 0 uses the ordinary row layout but still gets the
                    // FEATURE_ROW holder type.
                    convertView = useFeatureRow ? View.inflate(mContext, featureRowLayoutResId, null) :
                            View.inflate(mContext, layoutResId, null);
                    holder = new Utils.ViewHolder();
                    holder.rowType = Utils.ViewHolder.RowType.FEATURE_ROW;
                    holder.adLayout = (FrameLayout) convertView
                            .findViewById(R.id.dfp_banner_ad);
                    holder.native_ad = (FrameLayout) convertView.findViewById(R.id.native_ad_container);
                    convertView.setTag(holder);
                }

                // Row 0 gets a banner only when the first ad row is 1 and slot 0 holds a view, and
                // it always uses slot 0.
                if (firstAdRowIndex == 1 && adView[0] != null) {
                    // A View can have only one parent, so the banner is first removed from the row
                    // that currently holds it; adding it while still attached would throw.
                    FrameLayout parent_layout = ((FrameLayout) adView[0].getParent());
                    if (parent_layout != null) {
                        removeAds(parent_layout);
                    }

                    try {
                        holder.adLayout.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Facebook AdView banners get a fixed 320 by 50 dp box converted to pixels
                    // (640 by 100 px at density 2); other banner views fill the width and wrap
                    // their height.
                    if (adView[0] instanceof AdView) {
                        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, mContext.getResources().getDisplayMetrics());
                        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics());
                        adView[0].setLayoutParams(new ViewGroup.LayoutParams(
                                width,
                                height));
                    } else {
                        adView[0].setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                    }

                    holder.adLayout.addView(adView[0]);
                    ((LinearLayout) holder.adLayout.getParent())
                            .setVisibility(View.VISIBLE);
                    try {
                        convertView.findViewById(R.id.ad_divider)
                                .setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a banner the row still clears every shared ad view from its
                    // container, so a recycled row cannot keep showing one.
                    try {
                        removeAds(holder.adLayout);
                        try {
                            holder.adLayout.removeAllViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((LinearLayout) holder.adLayout.getParent())
                                .setVisibility(View.GONE);
                        convertView.findViewById(R.id.ad_divider)
                                .setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // DFP native ads show only on phones, only after the load has finished, and
                    // only at rows nativeAd1 or nativeAd2.
                    if (MFApp.isPhone() && nativeContentAd != null && nativeAdView != null
                            && (nativeAd1 == position || nativeAd2 == position)) {
                        FrameLayout layout = (FrameLayout) nativeAdView.getParent();
                        if (layout != null) {
                            layout.removeView(nativeAdView);
                        }
                        try {
                            holder.native_ad.removeAllViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder.native_ad.addView(nativeAdView);
                        holder.native_ad.setVisibility(View.VISIBLE);
                        try {
                            convertView.findViewById(R.id.native_ad_divider).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (nativeContentAd == null && (facebookNativeAd != null & facebookAdView != null)
                            && indexes.contains(position + 1)) {
                        // The Facebook view is used only when no DFP native ad exists and position
                        // + 1 is one of the configured one-based indexes; it is detached from its
                        // previous row first.
                        ViewGroup linearLayout = ((ViewGroup) facebookAdView.getParent());
                        if (linearLayout != null) {
                            linearLayout.removeView(facebookAdView);
                        }
                        try {
                            holder.native_ad.removeAllViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder.native_ad.addView(facebookAdView);
                        holder.native_ad.setVisibility(View.VISIBLE);
                        try {
                            convertView.findViewById(R.id.native_ad_divider).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (holder.native_ad != null) {
                        // Neither native ad belongs in this row, so both shared views are taken
                        // out and the container hidden.
                        holder.native_ad.removeView(facebookAdView);
                        holder.native_ad.removeView(nativeAdView);
                        try {
                            holder.native_ad.removeAllViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder.native_ad.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder.position = position;

                // The feature layout always fills cell1 and fills cell2 and cell3 only for three
                // or more columns, so with two columns row 0 holds one item, matching the index
                // shift in createCell and getCount.
                if (useFeatureRow) {
                    createCell(position, 0, convertView.findViewById(R.id.cell1), holder);
                    if (numColumns > 2) {
                        createCell(position, 1, convertView.findViewById(R.id.cell2), holder);
                        createCell(position, 2, convertView.findViewById(R.id.cell3), holder);
                    }
                } else {
                    ((LinearLayout) convertView).setWeightSum(numColumns);

                    // weightSum equals numColumns so the visible columns share the row width
                    // equally; unused columns are hidden.
                    if (numColumns == 1) {
                        convertView.findViewById(R.id.col2).setVisibility(View.GONE);
                        convertView.findViewById(R.id.col3).setVisibility(View.GONE);
                    } else if (numColumns == 2) {
                        convertView.findViewById(R.id.col3).setVisibility(View.GONE);
                    }

                    for (int i = 0, len = numColumns; i < len; ++i) {
                        createCell(position, i, i == 0 ? convertView.findViewById(R.id.col1) : i == 1 ? convertView.findViewById(R.id.col2) : i == 2 ? convertView
                                .findViewById(R.id.col3) : null, holder);
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else {
            // Ordinary rows follow the same recycling check, but with the ROW_WITH_ICON holder
            // type.
            Utils.ViewHolder holder = null;
            boolean viewExists = false;

            try {
                if (convertView != null) {
                    holder = (Utils.ViewHolder) convertView.getTag();
                    viewExists = holder != null && holder.rowType == Utils.ViewHolder.RowType.ROW_WITH_ICON;
                }
            } catch (final Exception e) {
                e.printStackTrace();
                return new View(mContext);
            }

            if (!viewExists) {
                convertView = null;
            }

            try {
                if (!viewExists) {
                    convertView = View.inflate(mContext, layoutResId, null);
                    holder = new Utils.ViewHolder();
                    holder.rowType = Utils.ViewHolder.RowType.ROW_WITH_ICON;
                    holder.position = position;
                    holder.adLayout = (FrameLayout) convertView
                            .findViewById(R.id.dfp_banner_ad);
                    holder.native_ad = (FrameLayout) convertView.findViewById(R.id.native_ad_container);
                    convertView.setTag(holder);
                }

                // Banners in these rows need a positive adFrequency and position + 1 in
                // adPositions; with adFrequency of 0 or less the banner container is only hidden.
                if (adFrequency > 0) {
                    if (isAdNeeded(position + 1)) {

                        // Each ad row takes the next slot in rotation, so with three filled slots
                        // successive ad rows show slot 0, 1, 2, 0 and so on.
                        int ad_index = getAdIndex();
                        Log.e("MF", "Ad " + ad_index + " Loaded at position: "
                                + position);
                        try {
                            // The row is cleared first, then the chosen view is pulled out of
                            // whatever row held it by removing all five ad views from that parent.
                            holder.adLayout.removeView(adView[ad_index]);
                            holder.adLayout.removeAllViews();
                            FrameLayout parent_layout = adView[ad_index] == null ? null
                                    : (FrameLayout) adView[ad_index].getParent();
                            if (parent_layout != null) {
                                removeAds(parent_layout);
                            }
                            // An empty slot adds nothing, and the container and divider are hidden
                            // below.
                            if (adView[ad_index] != null) {
                                if (adView[ad_index] instanceof AdView) {
                                    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, mContext.getResources().getDisplayMetrics());
                                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics());
                                    adView[ad_index].setLayoutParams(new ViewGroup.LayoutParams(
                                            width,
                                            height));
                                } else {
                                    adView[ad_index].setLayoutParams(new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT));
                                }

                                holder.adLayout.addView(adView[ad_index]);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((LinearLayout) holder.adLayout.getParent())
                                .setVisibility(adView[ad_index] != null ? View.VISIBLE : View.GONE);
                        try {
                            convertView.findViewById(R.id.ad_divider)
                                    .setVisibility(adView[ad_index] != null ? View.VISIBLE : View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        try {
                            // Rows that are not ad rows are cleared of every banner so a recycled
                            // row drops the one it held.
                            holder.adLayout.removeAllViews();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        removeAds(holder.adLayout);
                        ((LinearLayout) holder.adLayout.getParent())
                                .setVisibility(View.GONE);
                        try {
                            convertView.findViewById(R.id.ad_divider)
                                    .setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ((LinearLayout) holder.adLayout.getParent())
                            .setVisibility(View.GONE);
                }

                try {
                    // Same native ad rules as row 0; in these rows the divider is also hidden when
                    // no native ad is shown.
                    if (MFApp.isPhone() && nativeContentAd != null && nativeAdView != null
                            && (nativeAd1 == position || nativeAd2 == position)) {
                        FrameLayout layout = (FrameLayout) nativeAdView.getParent();
                        if (layout != null) {
                            layout.removeView(nativeAdView);
                        }
                        try {
                            holder.native_ad.removeAllViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder.native_ad.addView(nativeAdView);
                        holder.native_ad.setVisibility(View.VISIBLE);
                        try {
                            convertView.findViewById(R.id.native_ad_divider).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (nativeContentAd == null && (facebookNativeAd != null & facebookAdView != null)
                            && indexes.contains(position + 1)) {
                        ViewGroup linearLayout = ((ViewGroup) facebookAdView.getParent());
                        if (linearLayout != null) {
                            linearLayout.removeView(facebookAdView);
                        }
                        try {
                            holder.native_ad.removeAllViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder.native_ad.addView(facebookAdView);
                        holder.native_ad.setVisibility(View.VISIBLE);
                        try {
                            convertView.findViewById(R.id.native_ad_divider).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (facebookAdView != null) {
                            holder.native_ad.removeView(facebookAdView);
                        }
                        if (nativeAdView != null) {
                            holder.native_ad.removeView(nativeAdView);
                        }
                        if (holder.native_ad != null) {
                            holder.native_ad.setVisibility(View.GONE);
                        }
                        try {
                            convertView.findViewById(R.id.native_ad_divider).setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((LinearLayout) convertView).setWeightSum(numColumns);

                // As in row 0, unused columns are hidden so only numColumns cells share the
                // weight.
                if (numColumns == 1) {
                    convertView.findViewById(R.id.col2).setVisibility(View.GONE);
                    convertView.findViewById(R.id.col3).setVisibility(View.GONE);
                } else if (numColumns == 2) {
                    convertView.findViewById(R.id.col3).setVisibility(View.GONE);
                }

                // In a single column, a row whose only cell has no item is replaced by a bare
                // View; with more columns the row is kept and its empty cells are hidden.
                for (int i = 0, len = numColumns; i < len; ++i) {
                    if (!createCell(position, i,
                            i == 0 ? convertView.findViewById(R.id.col1)
                                    : i == 1 ? convertView.findViewById(R.id.col2)
                                    : i == 2 ? convertView
                                    .findViewById(R.id.col3) : null, holder)
                            && numColumns == 1) {
                        convertView = null;
                        break;
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        // Covers the empty single-column row above and any path that left convertView null.
        if (convertView == null)
            convertView = new View(mContext);

        return convertView;
    }

    /**
     * Picks which of the shared banner views goes into this row. It returns the current counter
     * and then advances it. When the counter reaches the number of filled slots, or 5, it
     * restarts and slot 0 is returned.
     */
    private int getAdIndex() { // Get next available invisible ad index for
        // swapping.
        int ads = 0, i = 0;
        // Counts filled slots from slot 0 up to the first empty one; onAdContainerReady fills
        // slots in order, so this equals the number of delivered banners.
        for (; i < 5; i++) {
            if (adView[i] != null) {
                ads++;
            } else {
                break;
            }
        }
        // Trace with 3 filled slots: counter 0 returns 0 and moves to 1, then 1, then 2; at
        // counter 3 the last branch returns 0 and sets the counter to 1. With no filled slots it
        // returns 0 every time.
        int ret = 0;
        int pos = this.ad_position;
        if (pos < ads) {
            this.ad_position = pos + 1;
            if (pos >= 5) {
                this.ad_position = 0;
            } else {
                ret = pos;
            }
        } else if (pos >= ads) {
            this.ad_position = 0;
            this.ad_position++;
            ret = 0;
        }
        return ret;
    }

    /**
     * Removes every slot's view from the given layout; each removal is guarded on its own so one
     * failure does not stop the rest.
     */
    private void removeAds(FrameLayout parent_layout) {
        for (int i = 0; i < 5; i++) {
            try {
                parent_layout.removeView(adView[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests one DFP native ad, only on phones, only when nativeAd1 is at least 0 and nativeAd2
     * at least 1 (resource values of at least 1 and 2), and only if no native ad or view exists
     * yet. The result is kept in fields, and rows pick it up the next time getView runs for them.
     */
    private void loadNativeAd() {
        if (MFApp.isPhone() && (nativeAd1 >= 0 && nativeAd2 > 0) && (nativeAdView == null) && nativeContentAd == null) {
            // The ad unit is the current section's banner code, or the app-wide DFP banner code
            // when the section has none.
            String adUnit_id = getSectionTargetingAdCode(SectionFront.mSection);
            AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(mContext, adUnit_id);
            adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                // OnUnifiedNativeAdLoadedListener implementation.
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // A callback that arrives after the activity is destroyed destroys the ad
                    // instead of inflating views for it.
                    if (((Activity) mContext).isDestroyed()) {
                        unifiedNativeAd.destroy();
                        return;
                    }

                    Log.d("Google Ad:", "Loaded google native ad.");
                    nativeContentAd = unifiedNativeAd;
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent; getView attaches it to a row's native container.
                    nativeAdView = (UnifiedNativeAdView) inflater.inflate(R.layout.native_ad_non_timeline, null);
                    populateContentAdView();
                }
            });

            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.w("Google Ad:", "DFP native ad failed to load: " + errorCode);
                    // A failed DFP load hands over to the Facebook native ad, subject to the
                    // checks in showNativeAd.
                    showNativeAd();
                }

                @Override
                public void onAdOpened() {
                    // Taps are logged to both analytics services with DFP as provider.
                    Analytics.logEvent("Advertisement Tapped", "Selection", "Native Ad");
                    FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped").add(
                        FBAnalytics.Param.AD_TYPE, "Native").add(FBAnalytics.Param.AD_PROVIDER, "DFP").build());

                    Log.d("Google Ad:", "DFP Native ad opened..");
                    super.onAdOpened();
                }
            };

            AdLoader adLoader = adLoaderBuilder.withAdListener(adListener).build();
            adLoader.loadAd(new PublisherAdRequest.Builder().build());
        }
    }

    /**
     * Loads the Facebook native ad. On phones it runs only when fallback_to_fb was set from the
     * native-ads JSON; on tablets it runs whenever it is called.
     */
    private void showNativeAd() {
        // On phones the Facebook ad is only a fallback when configured
        if (MFApp.isPhone() && !fallback_to_fb) {
            return;
        }
        // Each call replaces facebookNativeAd, and the load callback below ignores any ad other
        // than the current one.
        facebookNativeAd = new NativeAd(mContext, facebookPlacementID);
        facebookNativeAd.loadAd(
                facebookNativeAd.buildLoadAdConfig()
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .withAdListener(new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Native ad failed to load
                                Log.w("Facebook Ad", "onError: " + adError.getErrorMessage());
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                try {
                                    // Native ad is loaded and ready to be displayed
                                    if (facebookNativeAd == null || facebookNativeAd != ad) {
                                        return;
                                    }
                                    // Unbinds the ad from any earlier view before binding it to
                                    // the newly inflated one.
                                    if (facebookNativeAd != null) {
                                        facebookNativeAd.unregisterView();
                                    }

                                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                                            Context.LAYOUT_INFLATER_SERVICE);

                                    facebookAdView = (FrameLayout)
                                            inflater.inflate(R.layout.native_ad_facebook_non_timeline, null);

                                    TextView nativeAdTitle = (TextView) facebookAdView.findViewById(R.id.native_ad_title);
                                    MediaView nativeAdMedia = (MediaView) facebookAdView.findViewById(R.id.native_ad_media);
                                    Button nativeAdCallToAction = (Button) facebookAdView.findViewById(R.id.native_ad_call_to_action);
                                    TextView txtSponsor = (TextView) facebookAdView.findViewById(R.id.txt_sponsor);

                                    nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                                    // INVISIBLE rather than GONE keeps the button's space when
                                    // there is no call to action.
                                    nativeAdCallToAction.setVisibility(facebookNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                                    nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
                                    txtSponsor.setText(facebookNativeAd.getSponsoredTranslation());

                                    LinearLayout adChoicesContainer = (LinearLayout) facebookAdView.findViewById(R.id.ad_choices_container);
                                    // The AdOptionsView goes into the choices container, replacing
                                    // whatever was there.
                                    AdOptionsView adOptionsView = new AdOptionsView(mContext, facebookNativeAd, null);
                                    adChoicesContainer.removeAllViews();
                                    adChoicesContainer.addView(adOptionsView, 0);

                                    // Only the call-to-action button is registered as clickable;
                                    // the media view is passed as the ad's media.
                                    List<View> clickableViews = new ArrayList<>();
                                    clickableViews.add(nativeAdCallToAction);
                                    facebookNativeAd.registerViewForInteraction(facebookAdView, nativeAdMedia, clickableViews);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                Analytics.logEvent("Advertisement Tapped", "Selection", "Native Ad");
                                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped").add(
                                   FBAnalytics.Param.AD_TYPE, "Native").add(FBAnalytics.Param.AD_PROVIDER, "Facebook").build());

                                Log.d("Facebook Ad", "FB Native ad clicked.");
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        }).build()
        );
    }

    /**
     * Section-specific banner code from SectionTable, falling back to the app prefs DFP banner
     * code when empty.
     */
    private String getSectionTargetingAdCode(final SectionHandler.NewsSection section) {
        String bannerAd = new SectionTable().getArticleBannerAd(section.mSectionId, false);
        if (TextUtils.isEmpty(bannerAd)) {
            bannerAd = new ConfigPrefs.AppPrefs(mContext).getDfpBannerAd();
        }
        return bannerAd;
    }

    /**
     * Fills the DFP native view: "SPONSORED" in the date slot, the headline, and the first image
     * if any. The headline and image views are registered with the UnifiedNativeAdView before
     * setNativeAd, which binds the ad to those assets.
     */
    private void populateContentAdView() {
        ((TextView)nativeAdView.findViewById(R.id.pubDate)).setText("SPONSORED");
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.title));
        ImageView thumbnailImage = (ImageView)nativeAdView.findViewById(R.id.thumbnail);
        thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        nativeAdView.setImageView(thumbnailImage);
        ((TextView)nativeAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();
        // An ad with no images leaves the thumbnail as inflated.
        if (images.size() > 0) {
            ((ImageView)nativeAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        nativeAdView.setNativeAd(nativeContentAd);
    }

    /**
     * Called for each banner a waterfall delivers; each view goes into the first empty slot, and
     * once all five are filled any further view is dropped. The refresh lets visible ad rows pick
     * the new view up.
     */
    @Override
    public void onAdContainerReady(View view) {
        for (int i = 0; i < 5; i++) {
            if (adView[i] == null) {
                adView[i] = view;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * position is one-based here: getView passes position + 1.
     */
    private boolean isAdNeeded(int position) {

        if(adPositions.contains(position))  // if the provided position matches with any of the ad positions then show the ad at that place else don't
            return  true;
        else
            return false;

    }

    /**
     * Starts five banner waterfalls for the current section, one per slot, each reporting back
     * through onAdContainerReady.
     */
    public void getAds(){

        for (int i = 0; i < 5; i++) {
            AdUtils.initBannerAdWaterFall(mContext, SectionFront.mSection, this, false);
        }

    }

    /**
     * Loads every setting the adapter uses: banner requests start first, then the ad row rules,
     * the native-ads JSON, the DFP native load, the paid icon flags, time zone and layout choice.
     * Any failure while parsing the ad row rules falls back to resource defaults for both values.
     */
    public void initAdapterSettings(final Context context){

        ConfigPrefs.AppPrefs prefs = null;

        try{

            getAds();
            prefs = new ConfigPrefs.AppPrefs(context);
            // Resource values are one-based rows; minus one turns them into getView positions.
            nativeAd1 = context.getResources().getInteger(R.integer.nativeAd1) - 1;
            nativeAd2 = context.getResources().getInteger(R.integer.nativeAd2) - 1;

            AdProperties sectionAdProperties; // Use section specific ad properties.

            // Section ad JSON is used when present; otherwise an AdProperties built from an empty
            // string is used.
            if(SectionFront.mSection!=null && !TextUtils.isEmpty(SectionFront.mSection.mBannerAdJson))
            {
                sectionAdProperties = new AdProperties(SectionFront.mSection.mBannerAdJson);
            }
            else
            {
                sectionAdProperties = new AdProperties("");
            }

            AdProperties adProperties;

            if(!TextUtils.isEmpty(prefs.getBannerAds()))
            {
                adProperties = new AdProperties(prefs.getBannerAds());
            }
            else
            {
                adProperties = new AdProperties("");
            }

            String startRow = "";
            String freqRow = "";

            // Start row and frequency are each taken from the section settings when set there,
            // otherwise from the app-wide banner settings, so the two can come from different
            // sources.
            if(!TextUtils.isEmpty(sectionAdProperties.getSectionInlineStartRow()))
            {
                startRow = sectionAdProperties.getSectionInlineStartRow();
            }
            else
            {
                startRow = adProperties.getSectionInlineStartRow();
            }


            if(!TextUtils.isEmpty(sectionAdProperties.getSectionInlineFreq()))
            {
                freqRow = sectionAdProperties.getSectionInlineFreq();
            }
            else
            {
                freqRow = adProperties.getSectionInlineFreq();
            }

            // Example: start row "2" and frequency "4" give firstAdRowIndex 2 and adFrequency 4;
            // empty strings fall back to the firstAdRowNumber and adFrequency resources.
            if(!TextUtils.isEmpty(startRow))
            {
                firstAdRowIndex = Integer.parseInt(startRow);
            }
            else
            {
                firstAdRowIndex = context.getResources().getInteger(R.integer.firstAdRowNumber);
            }

            if(!TextUtils.isEmpty(freqRow))
            {
                adFrequency = Integer.parseInt(freqRow);
            }
            else
            {
                adFrequency = context.getResources().getInteger(R.integer.adFrequency);
            }

        } catch (Exception e){
            // A non-numeric value makes parseInt throw; both values are then reset from resources,
            // even if one was parsed.
            e.printStackTrace();
            firstAdRowIndex = context.getResources().getInteger(R.integer.firstAdRowNumber);
            adFrequency =  context.getResources().getInteger(R.integer.adFrequency);
        }
        // Add the ad positions in the stack from the configuration

        adPositions = AdUtils.getAdPositions(firstAdRowIndex,adFrequency);

        try {
            // Native-ads JSON: "fallback_to_fb" equal to "1" enables the Facebook fallback,
            // "indexes" lists one-based rows for it and "fanid_android" is its placement id. The
            // indexes and placement id are read only when the fallback is enabled.
            final String head = prefs.getNativeAds();
            if (!TextUtils.isEmpty(head)) {
                JSONObject jsonObject = new JSONObject(head);
                String status = jsonObject.optString("fallback_to_fb");
                fallback_to_fb = status.equals("1") ? true : false;
                if (fallback_to_fb) {
                    JSONArray indexParent = jsonObject.getJSONArray("indexes");
                    if (indexParent != null) {
                        for (int i = 0; i < indexParent.length(); i++) {
                            // The cast needs whole-number JSON entries; any other entry throws,
                            // the catch ends parsing, and the indexes already added stay without a
                            // placement id.
                            int index = (Integer) indexParent.get(i);
                            this.indexes.add(index);
                        }
                        facebookPlacementID = jsonObject.getString("fanid_android");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after fallback_to_fb and the placement id are set, since a failed DFP load reads
        // them in showNativeAd.
        loadNativeAd();
        // usePaidContentIcon is the resource switch; createCell recomputes canUsePaidContentIcon
        // for each item.
        canUsePaidContentIcon = canUsePaidContentIcon(SectionFront.mSection);
        usePaidContentIcon = mContext.getResources().getBoolean(R.bool.usePaidContentIcon);
        timeZone = new ConfigPrefs.AppPrefs(mContext).getTimezone();
        // Depends on SectionFront.mContentList as it is when this runs; the chosen layouts are
        // used for every row inflated afterwards.
        useTimelineLayout = shallUseTimelineUI();

        if (useTimelineLayout) {
            layoutResId = R.layout.timeline_row;
            featureRowLayoutResId = R.layout.timeline_feature_row;
        } else {
            layoutResId = R.layout.section_front_row;
            featureRowLayoutResId = R.layout.section_front_feature_row;
        }
    }

}
