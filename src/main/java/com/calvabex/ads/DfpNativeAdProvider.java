/*
 * Prefetches native ads with one request per list position, and later turns a stored ad into an
 * inflated view. Each loaded ad is stored in a map keyed by its position, and the listener is told
 * that the position is ready. getAdView then looks the ad up and populateDfpAdView binds it into a
 * layout. A later load for the same position replaces the map entry, but the older ad stays in a
 * list so that destroy releases every ad loaded.
 */
package com.calvabex.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.mflib_common.R;
import com.calvabex.presenter.AdReceivedListener;
import com.calvabex.ui.CustomMediaView;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;

import java.util.ArrayList;
import java.util.HashMap;

public class DfpNativeAdProvider {

    private final Context mContext;
    /**
     * Layout used when getAdView gets no positive layout id; 0 means none was given.
     */
    private int dfpNativeAdLayoutResId = 0;
    /**
     * Maps a list position to the latest ad loaded for it; read by getAdView and emptied by
     * destroy.
     */
    private final HashMap<Integer, NativeAd> nativeAdHashMap;
    /** Every ad loaded, replaced ones too: a replaced ad may still be on screen until destroy(). */
    private final ArrayList<NativeAd> loadedAds = new ArrayList<>();
    private final AdReceivedListener adReceivedListener;

    public DfpNativeAdProvider(Context context, AdReceivedListener adReceivedListener) {
        mContext = context;
        this.adReceivedListener = adReceivedListener;
        nativeAdHashMap = new HashMap<>();
    }

    public DfpNativeAdProvider(Context context, int dfpNativeAdLayoutResId, AdReceivedListener adReceivedListener) {
        mContext = context;
        this.dfpNativeAdLayoutResId = dfpNativeAdLayoutResId;
        this.adReceivedListener = adReceivedListener;
        nativeAdHashMap = new HashMap<>();
    }

    /**
     * Each position gets its own request and reports back on its own, so callbacks may arrive in
     * any order.
     */
    public void prefetchAllAds(NativeAdProperties properties, String searchLabel) {
        int[] itemAdPositions = properties.getSectionContentIndexes();
        for (int itemAdPosition : itemAdPositions) {
            prefetchAd(properties, itemAdPosition, searchLabel);
        }
    }

    public void prefetchAd(NativeAdProperties properties, final int itemAdPosition, String searchLabel) {
        // Only phones request native ads; elsewhere the listener is never called and getAdView
        // returns null for every position.
        if (!MFApp.isPhone()) {
            return;
        }
        String adCode = properties.getDfpSectionContentCode();
        if (adCode != null) {
            Log.d("", getClass().getSimpleName() + "::prefetchAd: " + adCode);
            // mContext must be an Activity, because the load callback casts it to check whether it
            // is destroyed.
            AdLoader adLoader = new AdLoader.Builder(mContext, adCode)
                    .forNativeAd(nativeAd -> {
                        Log.d("DFP Ad:", "DFP native ad loaded");
                        // An ad that arrives after its activity is destroyed is released at once,
                        // and it is neither stored nor reported.
                        if (((Activity) mContext).isDestroyed()) {
                            nativeAd.destroy();
                            return;
                        }
                        nativeAdHashMap.put(itemAdPosition, nativeAd);
                        loadedAds.add(nativeAd);
                        adReceivedListener.onNativeAdReceived(1, itemAdPosition);
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.w("DFP Ad:", "DFP native ad failed to load: " + loadAdError.getCode() + " => " + loadAdError.getMessage());
                            // The failure is reported with the position only, and any ad already
                            // stored for that position stays in the map.
                            adReceivedListener.onNativeAdFailedToLoad(1, itemAdPosition);
                        }

                        @Override
                        public void onAdOpened() {
                            Analytics.logEvent("Advertisement Tapped", "Selection", "Native Ad");
                            FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped")
                                    .add(FBAnalytics.Param.AD_TYPE, "Native")
                                    .add(FBAnalytics.Param.AD_PROVIDER, "DFP")
                                    .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                                    .add(FBAnalytics.Param.PLATFORM, mContext.getResources().getString(R.string.platform))
                                    .build());
                            Log.d("DFP Ad:", "DFP Native ad opened");
                            super.onAdOpened();
                        }
                    })
                    .build();
            adLoader.loadAd(AdUtils.createDFPAdRequest(searchLabel));
        }
    }

    /**
     * A positive layoutResId takes precedence over the constructor layout; with neither, the
     * thrown exception is caught and null is returned. The layout needs views with the ids
     * tvPubDate, tvTitle and ivThumbnail, plus tvCallToAction when the ad has a call to action.
     */
    private NativeAdView populateDfpAdView(NativeAd nativeAd, int layoutResId) {
        NativeAdView adView = null;
        try {
            if (layoutResId > 0) {
                adView = (NativeAdView) View.inflate(mContext, layoutResId, null);
            } else if (dfpNativeAdLayoutResId != 0) {
                adView = (NativeAdView) View.inflate(mContext, dfpNativeAdLayoutResId, null);
            } else {
                throw new Exception("Layout resource not provided.");
            }

            String publisherName = nativeAd.getAdvertiser();
            TextView publisherNameTv = adView.findViewById(R.id.tvPubDate);
            adView.setAdvertiserView(publisherNameTv);
            if (publisherName != null && !publisherName.isEmpty()) {
                publisherNameTv.setText(publisherName);
            } else {
                // The advertiser view stays registered with the ad view even when it is hidden.
                publisherNameTv.setVisibility(View.GONE);
            }

            String callToAction = nativeAd.getCallToAction();
            if (callToAction != null && !callToAction.isEmpty()) {
                TextView callToActionTv = adView.findViewById(R.id.tvCallToAction);
                callToActionTv.setVisibility(View.VISIBLE);
                callToActionTv.setText(callToAction);
            }

            TextView titleTv = adView.findViewById(R.id.tvTitle);
            adView.setHeadlineView(titleTv);
            titleTv.setText(nativeAd.getHeadline());

            CustomMediaView imgContainer = adView.findViewById(R.id.ivThumbnail);
            // The media view is registered from the same container that then receives the media
            // content, so the ad view tracks the view that actually shows it.
            adView.setMediaView(imgContainer.getMediaView());
            imgContainer.setMediaContent(nativeAd.getMediaContent());
            imgContainer.getMediaView().setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // we are not providing any custom view for this
            // click will go to ad url
            adView.setCallToActionView(adView);
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adView;
    }

    /**
     * Returns null when no ad has been stored for the position yet or after destroy; otherwise it
     * inflates a new view on every call.
     */
    public NativeAdView getAdView(int itemAdPosition, int adLayoutId) {
        NativeAd foundNativeAd = nativeAdHashMap.get(itemAdPosition);
        if (foundNativeAd != null) {
            return populateDfpAdView(foundNativeAd, adLayoutId);
        }
        return null;
    }

    public NativeAdView getAdView(int itemAdPosition) {
        // Passing 0 makes populateDfpAdView fall back to the constructor layout.
        return getAdView(itemAdPosition, 0);
    }

    /**
     * Releases every loaded ad, including ones replaced in the map, then empties both collections;
     * later prefetches fill them again.
     */
    public void destroy() {
        for (NativeAd nativeAd : loadedAds) {
            nativeAd.destroy();
        }
        loadedAds.clear();
        nativeAdHashMap.clear();
    }
}
