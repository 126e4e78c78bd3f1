/*
 * Loads Google Mobile Ads banners and interstitials for news sections, each through a two-step
 * waterfall: a primary ad unit is tried first and, when it fails, a secondary one. Ad unit IDs
 * come from the section's own JSON config, and each field that the section leaves empty falls back
 * to the app-wide config from AppConfig. Loaded banners are handed back through a listener. A
 * single interstitial is cached in a static slot by startInterstitialAdWaterfall and later shown
 * by showFullPageAdIfRequired once a story-view counter reaches a frequency. Every request is
 * built by createDFPAdRequest, which attaches privacy extras.
 */
package com.calvabex.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.activity.StoryViewActivity;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.mflib_common.R;
import com.calvabex.presenter.AdLoadingListener;
import com.calvabex.presenter.AdReceivedListener;
import com.calvabex.presenter.AdRequestResponseListener;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.CCPAHelper;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler.NewsSection;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONObject;

public class AdUtils implements AdLoadingListener {
    public static final int MAX_ADS = 5;
    private static final String TAG = "Current Ad: ";
    /**
     * The banner callback in initBannerAdWaterFall adds a view here and clears the list in the
     * same call, so the list is empty between callbacks.
     */
    public static ArrayList<View> objects = new ArrayList<>();
    /**
     * One-element slot for the cached interstitial, shared by the load callbacks and
     * showFullPageAdIfRequired; null means no ad is ready, which lets startInterstitialAdWaterfall
     * start a load and keeps showFullPageAdIfRequired from showing.
     */
    private static final Object[] interstitialAds = new Object[1];

    /**
     * Overload with no list position (-1) and the size taken from config rather than forced large.
     */
    public static void initBannerAdWaterFall(
            Context context,
            NewsSection newsSection,
            AdReceivedListener adReceivedListener,
            boolean isArticle) {
        initBannerAdWaterFall(context, newsSection, adReceivedListener, isArticle, -1, false);
    }

    /**
     * Overload that can force the 300x250 phone size through isLarge, with no list position.
     */
    public static void initBannerAdWaterFall(
            Context context,
            NewsSection newsSection,
            AdReceivedListener adReceivedListener,
            boolean isArticle,
            boolean isLarge) {
        initBannerAdWaterFall(context, newsSection, adReceivedListener, isArticle, -1, isLarge);
    }

    /**
     * Overload with a list position, which is passed back to the listener; the size comes from
     * config.
     */
    public static void initBannerAdWaterFall(Context context,
                                             NewsSection newsSection,
                                             AdReceivedListener adReceivedListener,
                                             boolean isArticle, int position) {
        initBannerAdWaterFall(context, newsSection, adReceivedListener, isArticle, position, false);
    }

    /**
     * Resolves ad units and size, then starts the banner waterfall; a position of zero or more
     * selects the listener method that takes a position, and any negative value selects the one
     * without.
     */
    public static void initBannerAdWaterFall(Context context,
                                             NewsSection newsSection,
                                             AdReceivedListener adReceivedListener,
                                             boolean isArticle, int position, boolean isLarge) {
        try {
            AdJSON adJSON;
            AdJSON appAdJSON;

            // Section config is chosen in order: the full banner JSON, else the single banner unit
            // field (which AdJSON keeps only for the search section), else an empty config whose
            // fields are all empty strings.
            if (newsSection != null && !TextUtils.isEmpty(newsSection.mBannerAdJson)) {
                adJSON = new AdJSON(newsSection.mBannerAdJson);
            } else if (newsSection != null && !TextUtils.isEmpty(newsSection.mDfpBannerAd)) {
                adJSON = new AdJSON(newsSection);
            } else
                adJSON = new AdJSON("");

            // App-wide values fill in field by field, so a section can override only its remnant
            // unit, for example, and still inherit the rest.
            if (!TextUtils.isEmpty(AppConfig.getBannerAds()))
                appAdJSON = new AdJSON(AppConfig.getBannerAds());
            else
                appAdJSON = new AdJSON("");

            String dfp1DAdUnit;
            if (!TextUtils.isEmpty(adJSON.getDFPCodeSold()))
                dfp1DAdUnit = adJSON.getDFPCodeSold();
            else
                dfp1DAdUnit = appAdJSON.getDFPCodeSold();

            String dfp2DAdUnit;
            if (!TextUtils.isEmpty(adJSON.getDFPCodeRemnant()))
                dfp2DAdUnit = adJSON.getDFPCodeRemnant();
            else
                dfp2DAdUnit = appAdJSON.getDFPCodeRemnant();
            // With both units empty the listener is told of failure with a null argument;
            // startBannerAdWaterfall then finds no unit to load.
            if (dfp1DAdUnit.isEmpty() && dfp2DAdUnit.isEmpty()) {
                adReceivedListener.onBannerAdFailed(null);
            }


            String mPlacementID;
            if (!TextUtils.isEmpty(adJSON.getFBAdCode()))
                mPlacementID = adJSON.getFBAdCode();
            else
                mPlacementID = appAdJSON.getFBAdCode();

            // The size flag stays a string: "1" when isLarge is set, else the section's value,
            // else the app's. loadDFP reads "1" as 300x250, "0" as 320x50, and empty or any other
            // number as the resource-defined size.
            String mIsLarge;
            if (isLarge)
                mIsLarge = "1";
            else if (!TextUtils.isEmpty(adJSON.getSectionInlineLargeSize()))
                mIsLarge = adJSON.getSectionInlineLargeSize();
            else
                mIsLarge = appAdJSON.getSectionInlineLargeSize();


            AdDataHolder adDataHolder = new AdDataHolder(dfp1DAdUnit, dfp2DAdUnit, mPlacementID, mIsLarge);
            // Only AdView results reach the listener; the list is cleared whatever the view type.
            startBannerAdWaterfall(context, adDataHolder, (view, holder) -> {
                if (view instanceof AdView) {
                    AdView adView = (AdView) view;
                    objects.add(adView);
                    if (position >= 0)
                        adReceivedListener.onBannerAdReceived(adView, position);
                    else
                        adReceivedListener.onBannerAdReceived(adView);
                }
                objects.clear();
            }, isArticle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts with the primary unit when it is set, else the secondary; with neither, nothing loads
     * and no callback fires. A move from primary to secondary after a failure happens inside
     * loadDFP.
     */
    public static void startBannerAdWaterfall(Context context, AdDataHolder adDataHolder, AdLoadingListener adLoadingListener, Boolean isArticle) {
        try {
            if (!TextUtils.isEmpty(adDataHolder.getDFP1DAdUnit()))
                loadDFP(context, adDataHolder, true, adLoadingListener, true, isArticle);
            else if (!TextUtils.isEmpty(adDataHolder.getDFP2DAdUnit()))
                loadDFP(context, adDataHolder, false, adLoadingListener, true, isArticle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and loads one AdView; isDFP1or2 true selects the primary unit and false the
     * secondary. A failed primary load starts a secondary load when one is configured, while a
     * secondary load starts none, so a waterfall has at most one fallback step. The ready callback
     * and listener-driven fallback exist only when withListener is true.
     */
    public static void loadDFP(Context context,
                               final AdDataHolder adDataHolder,
                               final boolean isDFP1or2,
                               final AdLoadingListener adLoadingListener,
                               final boolean withListener, Boolean isArticle) {
        AdView adView = new AdView(context);
        try {
            // Only landscape is recorded; every other orientation stays undefined, which the
            // tablet branches treat as not landscape.
            int orientation = Configuration.ORIENTATION_UNDEFINED;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                orientation = Configuration.ORIENTATION_LANDSCAPE;

            // Choose the right ad unit id here.
            adView.setAdUnitId(isDFP1or2 ? adDataHolder.getDFP1DAdUnit() : adDataHolder.getDFP2DAdUnit());
            int width = 0;
            int height = 0;
            // Size by device class: phones get 320x50 in articles and config-driven sizes
            // elsewhere, 7-inch tablets get 468x60 and other devices 728x90, while on either
            // tablet class a landscape StoryViewActivity gets 320x50.
            if (MFApp.isPhone()) {
                if (isArticle) {
                    adView.setAdSize(new AdSize(320, 50));
                } else {
                    // A flag of "1" gives 300x250 and "0" gives 320x50; empty or any other number
                    // reads the banner_ad_width and banner_ad_height resources. A non-numeric flag
                    // makes parseInt throw, and the catch below then handles it like a failed
                    // load.
                    if (!TextUtils.isEmpty(adDataHolder.mIsLarge) && Integer.parseInt(adDataHolder.mIsLarge) == 1) {
                        width = 300;
                        height = 250;
                    } else if (TextUtils.isEmpty(adDataHolder.mIsLarge) || Integer.parseInt(adDataHolder.mIsLarge) != 0) {
                        width = context.getResources().getInteger(R.integer.banner_ad_width);
                        height = context.getResources().getInteger(R.integer.banner_ad_height);
                    } else {
                        width = 320;
                        height = 50;
                    }
                    // Resources set to 0x0 request a full-width banner whose height the SDK picks.
                    if (height == 0 && width == 0)
                        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT));
                    else
                        adView.setAdSize(new AdSize(width, height));
                }
            } else if (MFApp.is7InchTab()) {
                if (context instanceof StoryViewActivity && orientation == Configuration.ORIENTATION_LANDSCAPE)
                    adView.setAdSize(new AdSize(320, 50));
                else {
                    DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
                    Utils.log("Density: " + displaymetrics.density + " - ht: " + displaymetrics.heightPixels + " wd: " + displaymetrics.widthPixels);
                    // The test converts 600dp to pixels; for example, density 2.0 gives 1200,
                    // which exceeds a 1080-pixel width and logs the message.
                    if (displaymetrics.density * 600 > displaymetrics.widthPixels) {
                        Utils.log("Using phone banner ad. 900x90 doesn't fit here");
                    }
                    adView.setAdSize(new AdSize(468, 60));
                }
            } else {
                if (context instanceof StoryViewActivity && orientation == Configuration.ORIENTATION_LANDSCAPE)
                    adView.setAdSize(new AdSize(320, 50));
                else
                    adView.setAdSize(new AdSize(728, 90));
            }

            // No keyword is passed; privacy extras and the hashed ID are added inside
            // createDFPAdRequest.
            AdRequest adRequest = createDFPAdRequest(null);
            // Start loading the ad.
            adView.loadAd(adRequest);

            // Storing the request as the view's tag lets code that holds the view read back the
            // request it was loaded with.
            adView.setTag(adRequest);
            if (withListener) {
                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        if (isDFP1or2)
                            Log.w(TAG + "Google ad", "Google ad 1 loaded.");
                        else
                            Log.w(TAG + "Google ad", "Google ad 2 loaded.");
                        // A null listener still lets the ad load; it is just not delivered
                        // anywhere.
                        if (adLoadingListener != null)
                            adLoadingListener.onAdReady(adView, adDataHolder);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        if (isDFP1or2) {
                            Log.w(TAG + "Google ad", "Google ad 1 failed.");
                            // The fallback reuses the same holder, so the secondary load uses the
                            // same size flag and context.
                            if (!TextUtils.isEmpty(adDataHolder.mDFP2DAdUnit))
                                loadDFP(context, adDataHolder, false, adLoadingListener, true, isArticle);
                        } else
                            Log.w(TAG + "Google ad", "Google ad 2 failed.");
                    }

                    @Override
                    public void onAdOpened() {
                        // Opening a banner is counted as a tap in both analytics systems.
                        Analytics.logEvent("Advertisement Tapped", "Selection", "Banner");
                        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped")
                                .add(FBAnalytics.Param.AD_TYPE, "Banner")
                                .add(FBAnalytics.Param.AD_PROVIDER, "DFP")
                                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                                .add(FBAnalytics.Param.PLATFORM, context.getResources().getString(R.string.platform))
                                .build());
                        super.onAdOpened();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while configuring or starting the load, including a non-numeric size
            // flag, takes the same fallback as a reported load failure.
            if (isDFP1or2) {
                Log.w(TAG + "Google ad", "Google ad 1 failed.");
                if (!TextUtils.isEmpty(adDataHolder.mDFP2DAdUnit))
                    loadDFP(context, adDataHolder, false, adLoadingListener, true, isArticle);
            } else
                Log.w(TAG + "Google ad", "Google ad 2 failed.");
        }
    }

    /**
     * Counts story views and shows the cached interstitial once the count reaches the frequency.
     * The frequency is app_content_freq from the section's interstitial JSON, else the app-wide
     * photos-per-ad value when the key is missing or the JSON cannot be parsed. A frequency of
     * zero or less leaves the counter untouched, and sections without interstitial JSON never
     * count.
     */
    public static void showFullPageAdIfRequired(Activity activity, NewsSection newsSection) {
        try {
            if (newsSection != null && !TextUtils.isEmpty(newsSection.mInterstitialAdJson)) {
                int photosPerAd;
                String interstitialAdJson = newsSection.mInterstitialAdJson;
                try {
                    JSONObject fullPageAdsJson = new JSONObject(interstitialAdJson);
                    String appContentFreq = fullPageAdsJson.optString("app_content_freq");
                    if (!TextUtils.isEmpty(appContentFreq))
                        photosPerAd = Integer.parseInt(appContentFreq);
                    else
                        photosPerAd = AppConfig.getPhotosPerAd();
                } catch (Exception e) {
                    photosPerAd = AppConfig.getPhotosPerAd();
                }
                if (photosPerAd > 0) {
                    int adViewCount = UserPrefs.getStoryViewCount();
                    adViewCount++;
                    // Example: frequency 3 and a stored count of 2 gives 3, so a ready ad is shown
                    // and 0 is stored. With no ad ready, 3 is stored, and each later view still
                    // qualifies until an ad has loaded.
                    if (adViewCount >= photosPerAd) {
                        Object object = interstitialAds[0];
                        if (object != null) {
                            if (object instanceof InterstitialAd)
                                ((InterstitialAd) object).show(activity);
                            // Emptying the slot lets the next startInterstitialAdWaterfall call
                            // load a fresh ad.
                            interstitialAds[0] = null;
                            adViewCount = 0;
                        }
                    }
                    UserPrefs.setStoryViewCount(adViewCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one interstitial into the shared slot unless a loaded ad is already held, resolving
     * units field by field as banners do. The check sees only finished loads: while a load is in
     * flight the slot is still null, so another call starts a second load, and whichever finishes
     * last fills the slot.
     */
    public static void startInterstitialAdWaterfall(Activity activity, NewsSection newsSection) {
        try {
            if (interstitialAds[0] != null)
                return;
            AdJSON adJSON;
            AdJSON appAdJSON;

            if (newsSection != null && !TextUtils.isEmpty(newsSection.mInterstitialAdJson))
                adJSON = new AdJSON(newsSection.mInterstitialAdJson);
            else
                adJSON = new AdJSON("");

            if (!TextUtils.isEmpty(AppConfig.getInterstitialAds()))
                appAdJSON = new AdJSON(AppConfig.getInterstitialAds());
            else
                appAdJSON = new AdJSON("");

            String dfp1DAdUnit;
            if (!TextUtils.isEmpty(adJSON.getDFPCodeSold()))
                dfp1DAdUnit = adJSON.getDFPCodeSold();
            else
                dfp1DAdUnit = appAdJSON.getDFPCodeSold();

            String dfp2DAdUnit;
            if (!TextUtils.isEmpty(adJSON.getDFPCodeRemnant()))
                dfp2DAdUnit = adJSON.getDFPCodeRemnant();
            else
                dfp2DAdUnit = appAdJSON.getDFPCodeRemnant();

            String mPlacementID;
            if (!TextUtils.isEmpty(adJSON.getFBAdCode()))
                mPlacementID = adJSON.getFBAdCode();
            else
                mPlacementID = appAdJSON.getFBAdCode();

            // Interstitials take no size, so the size flag is left empty.
            AdDataHolder adDataHolder = new AdDataHolder(dfp1DAdUnit, dfp2DAdUnit, mPlacementID, "");

            if (!TextUtils.isEmpty(dfp1DAdUnit)) {
                loadDFPInterstitial(activity, adDataHolder, true);
            } else if (!TextUtils.isEmpty(dfp2DAdUnit)) {
                loadDFPInterstitial(activity, adDataHolder, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one interstitial; DFP1or2 selects the primary or secondary unit. A primary ad that
     * fails to load, or loads but then fails to show, is followed by a secondary load, while
     * secondary failures are only logged.
     */
    private static void loadDFPInterstitial(Activity activity, AdDataHolder adDataHolder, boolean DFP1or2) {
        InterstitialAd.load(activity, DFP1or2 ? adDataHolder.getDFP1DAdUnit() : adDataHolder.getDFP2DAdUnit(), createDFPAdRequest(null), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                if (DFP1or2)
                    Log.w(TAG + "Google Interstitial Ad", "Google ad 1 loaded.");
                else
                    Log.w(TAG + "Google Interstitial Ad", "Google ad 2 loaded.");
                // Storing the ad here makes it available to showFullPageAdIfRequired; the
                // callbacks below empty the slot once the ad is dismissed or fails to show.
                interstitialAds[0] = interstitialAd;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(TAG + "Google Interstitial Ad", "The ad was dismissed.");
                        interstitialAds[0] = null;

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // The slot is emptied before any fallback, so a failed show leaves no
                        // stale ad; a secondary load that succeeds fills it again.
                        interstitialAds[0] = null;

                        if (DFP1or2) {
                            Log.w(TAG + "Google Interstitial Ad", "Google ad 1 failed.");
                            loadDFPInterstitial(activity, adDataHolder, false);
                        } else
                            Log.w(TAG + "Google Interstitial Ad", "Google ad 2 failed.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        if (DFP1or2)
                            Log.w(TAG + "Google Interstitial Ad", "Google ad 1 loaded.");
                        else
                            Log.w(TAG + "Google Interstitial Ad", "Google ad 2 loaded.");
                    }

                    @Override
                    public void onAdClicked() {
                        // Clicks on a full-page ad are logged like banner taps, labelled Full
                        // Page.
                        Analytics.logEvent("Advertisement Tapped", "Selection", "Full Page");
                        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped")
                                .add(FBAnalytics.Param.AD_TYPE, "Full Page")
                                .add(FBAnalytics.Param.AD_PROVIDER, "DFP")
                                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                                .add(FBAnalytics.Param.PLATFORM, activity.getResources().getString(R.string.platform))
                                .build());
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if (DFP1or2) {
                    Log.w(TAG + "Google Interstitial Ad", "Google ad 1 failed.");
                    loadDFPInterstitial(activity, adDataHolder, false);
                } else
                    Log.w(TAG + "Google Interstitial Ad", "Google ad 2 failed.");
            }
        });
    }

    /**
     * Builds ad positions at a fixed step: the bottom of the stack is startChar, and each of the
     * adCount pushes adds pos to the previous top. Example: startChar 100, pos 250, adCount 3
     * gives 100, 350, 600, 850 from bottom to top, so pop returns the largest first. An adCount of
     * zero or less leaves only startChar.
     */
    public static Stack<Integer> getAdPositions(int startChar, int pos, int adCount) {
        Stack<Integer> adPositions = new Stack<>();
        adPositions.push(startChar);
        int loopCount = 0;
        while (loopCount < adCount) {
            adPositions.push(adPositions.lastElement() + pos);
            loopCount++;
        }
        return adPositions;
    }

    /**
     * Only SectionFrontActivity gets an adhesion banner; any other activity returns without a
     * request. On success the banner goes into the adhesion container and the list container's
     * bottom margin is set to the ad height, so the list ends above the banner.
     */
    public static void loadAdhesionBannerAd(Activity activity, NewsSection newsSection) {
        if (activity instanceof SectionFrontActivity) {
            DfpBannerAdProvider dfpAdhesionBannerAdProvider = new DfpBannerAdProvider(activity, new AdRequestResponseListener() {
                @Override
                public void onAdReceived(int pos, int viewId, View adView, int adTypeFlag) {
                    Log.d("MFDEBUG", this.getClass().getSimpleName() + "onAdReceived: ");
                    activity.runOnUiThread(() -> {
                        if (adView instanceof AdView) {
                            AdView loadedAdView = (AdView) adView;
                            AdSize adSize = loadedAdView.getAdSize();
                            // An ad with no reported size is not attached, so the margin is only
                            // changed together with an attached banner.
                            if (adSize != null) {
                                SectionFrontActivity sectionFrontActivity = (SectionFrontActivity) activity;
                                FrameLayout mBannerAdhesionContainer = sectionFrontActivity.findViewById(R.id.adhesionBannerAd);
                                mBannerAdhesionContainer.setVisibility(View.VISIBLE);
                                mBannerAdhesionContainer.addView(adView);
                                int height = adSize.getHeight();
                                View sectionListFragmentContainer = sectionFrontActivity.findViewById(R.id.sfListFragmentContainer);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sectionListFragmentContainer.getLayoutParams();
                                // The margin follows the size the ad actually loaded with, passed
                                // through Utils.scalePixels.
                                layoutParams.bottomMargin = Utils.scalePixels(activity, height);
                                sectionListFragmentContainer.setLayoutParams(layoutParams);
                            }
                        }
                    });
                }

                @Override
                public void onAdFailed(int pos, int viewId, View adView, int adTypeFlag) {
                    Log.d("MFDEBUG", this.getClass().getSimpleName() + "onAdFailed: ");
                }
            }, newsSection);
            dfpAdhesionBannerAdProvider.requestAd();
        }
    }

    /**
     * Builds an Ad Manager request; a null keyword adds none. Privacy extras are attached only
     * when CCPAHelper returns settings.
     */
    public static AdRequest createDFPAdRequest(String keyword) {

        AdManagerAdRequest.Builder adRequestBuilder = new AdManagerAdRequest.Builder();

        if (keyword != null) {
            adRequestBuilder.addKeyword(keyword);
        }

        // The publisher-provided ID, an MD5 hash of the advertising ID, is attached only when the
        // cached limit-ad-tracking flag is false and the user has not opted out of data sale. Both
        // helper calls return values cached from earlier lookups.
        if (!AdvtIdHelper.isLimitAdTrackingEnabled()) {
            if (CCPAHelper.isDataSaleAllowed()) {
                adRequestBuilder.setPublisherProvidedId(Utils.getMD5Hash(AdvtIdHelper.getAdId()));
            }
        }

        CCPAHelper.Settings settings = CCPAHelper.getSettings();

        if (settings != null) {
            int rdpValue = settings.rdpValue;
            String iabValue = settings.iabValue;
            // RDP Value
            Bundle extras = new Bundle();
            // These extras go to the AdMob adapter: rdp carries the restricted-data-processing
            // value and IABUSPrivacy_String the US privacy string, both from the same settings
            // object.
            extras.putInt("rdp", rdpValue);
            extras.putString("IABUSPrivacy_String", iabValue); // Set the consent string

            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        return adRequestBuilder.build();
    }

    /**
     * Required by AdLoadingListener and does nothing; the static methods take their own listener
     * instances.
     */
    @Override
    public void onAdReady(View typeofObject, AdDataHolder adDataHolder) {

    }

    /**
     * Carries one waterfall's inputs: the primary and secondary ad unit IDs, a placement ID, and
     * the size flag as a string ("1", "0" or empty, as read by loadDFP).
     */
    public static class AdDataHolder {
        private String mDFP1DAdUnit;
        private String mDFP2DAdUnit;
        private String mPlacementID;
        private String mIsLarge;

        /**
         * @param DFP1 Google ad 1
         * @param DFP2 Google ad 2
         * @param FB   Facebook ad
         */
        public AdDataHolder(String DFP1, String DFP2, String FB, String isLarge) {
            mDFP1DAdUnit = DFP1;
            mDFP2DAdUnit = DFP2;
            mPlacementID = FB;
            mIsLarge = isLarge;
        }

        public String getDFP1DAdUnit() {
            return mDFP1DAdUnit;
        }

        public void setDFP1DAdUnit(String DFP1DAdUnit) {
            this.mDFP1DAdUnit = DFP1DAdUnit;
        }

        public String getDFP2DAdUnit() {
            return mDFP2DAdUnit;
        }

        public void setDFP2DAdUnit(String DFP2DAdUnit) {
            this.mDFP2DAdUnit = DFP2DAdUnit;
        }

        public String getPlacementID() {
            return mPlacementID;
        }

        public void setPlacementID(String placementID) {
            this.mPlacementID = placementID;
        }

        public String getLarge() {
            return mIsLarge;
        }

        public void setLarge(String large) {
            this.mIsLarge = large;
        }
    }

    /**
     * Parses one ad config; every field starts as an empty string, so callers can test it with
     * isEmpty. Missing keys also give empty strings through optString, and JSON that cannot be
     * parsed is caught, leaving all fields empty.
     */
    private static class AdJSON {
        private String sDFPCodeSold = "";
        private String sDFPCodeRemnant = "";
        private String sFBAdCode = "";
        private String sSectionInlineLargeSize = "";

        public AdJSON(String adJson) {
            try {
                if (!TextUtils.isEmpty(adJson)) {
                    JSONObject rootJSON = new JSONObject(adJson);
                    sDFPCodeSold = rootJSON.optString("dfp_code_sold");
                    sDFPCodeRemnant = rootJSON.optString("dfp_code_remnant");
                    sFBAdCode = rootJSON.optString("fb_android_section_inline_pid");
                    sSectionInlineLargeSize = rootJSON.optString("section_inline_large_size");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Uses the section's single banner unit as the primary unit only for the search section;
         * any other section gets all-empty fields and so falls back to the app config.
         */
        public AdJSON(NewsSection newsSection) {
            try {
                if (!TextUtils.isEmpty(newsSection.mDfpBannerAd) && newsSection.mSectionId == NewsSection.SEARCH_SECTION_ID)
                    sDFPCodeSold = newsSection.mDfpBannerAd;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getDFPCodeSold() {
            return sDFPCodeSold;
        }

        public String getDFPCodeRemnant() {
            return sDFPCodeRemnant;
        }

        public String getFBAdCode() {
            return sFBAdCode;
        }

        public String getSectionInlineLargeSize() {
            return sSectionInlineLargeSize;
        }
    }
}
