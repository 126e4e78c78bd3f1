/*
 * Loads one banner ad for a news section and reports the result to the listener passed to the
 * constructor. requestAd picks the first ad unit code. loadAd builds an AdView sized for the
 * device and gives it a request from createDFPAdRequest. The AdView callbacks report back to this
 * object, which implements the same listener interface. onAdFailed then tries the next code in the
 * section list by index, and the failure is passed on only when the list is used up or was never
 * filled.
 */
package com.calvabex.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.calvabex.activity.StoryViewActivity;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.mflib_common.R;
import com.calvabex.presenter.AdRequestResponseListener;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.CCPAHelper;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

import java.util.ArrayList;

public class DfpBannerAdProvider implements AdRequestResponseListener {

    private final Context mContext;
    private final SectionHandler.NewsSection newsSection;
    private final AdRequestResponseListener adRequestResponseListener;
    /**
     * Filled only on the non-search path of requestAd, and read by onAdFailed to find the next
     * code, so it stays null when only the search path has run.
     */
    private ArrayList<String> sectionBannerAdCodes;

    public DfpBannerAdProvider(Context context, AdRequestResponseListener adRequestResponseListener, SectionHandler.NewsSection newsSection) {
        mContext = context;
        this.adRequestResponseListener = adRequestResponseListener;
        this.newsSection = newsSection;
    }

    public void requestAd() {
        // A section with id -99 carries its own banner ad code; otherwise use the configured section ad codes
        if (newsSection.mSectionId == SectionHandler.NewsSection.SEARCH_SECTION_ID && !newsSection.mDfpBannerAd.isEmpty()) {
            // This object is the listener here, so the result comes back through onAdReceived or
            // onAdFailed below.
            this.loadAd(newsSection.mDfpBannerAd, this, 0, newsSection.mLabel);
        } else {
            sectionBannerAdCodes = BannerAdProperties.getInstance().getSectionBannerAdCodes(newsSection);
            // A null or empty list means no request is made and neither listener method is ever
            // called.
            if (sectionBannerAdCodes != null && !sectionBannerAdCodes.isEmpty()) {
                this.loadAd(sectionBannerAdCodes.get(0), this, 0, newsSection.mLabel);
            }
        }
    }

    /**
     * Combines three optional parts: a keyword, a publisher provided id, and privacy extras read
     * from CCPAHelper.
     */
    private AdRequest createDFPAdRequest(String label) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        // Add label for search
        if (!TextUtils.isEmpty(label)) {
            builder.addKeyword(label);
        }

        // A hashed advertising id is attached as publisher provided id only when ad tracking is
        // not limited and the user has not opted out of the sale of their data.
        if (!AdvtIdHelper.isLimitAdTrackingEnabled() && CCPAHelper.isDataSaleAllowed()) {
            builder.setPublisherProvidedId(Utils.getMD5Hash(AdvtIdHelper.getAdId()));
        }

        // With non-null settings, the rdp flag and the IAB US privacy string reach the AdMob
        // adapter as network extras; with null settings the request carries neither.
        CCPAHelper.Settings settings = CCPAHelper.getSettings();
        if (settings != null) {
            int rdpValue = settings.rdpValue;
            String iabValue = settings.iabValue;

            Bundle extras = new Bundle();
            extras.putInt("rdp", rdpValue);
            extras.putString("IABUSPrivacy_String", iabValue);

            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        return builder.build();
    }

    /**
     * adIndex is the position of adCode in the section list and is handed back unchanged in every
     * callback, which is how onAdFailed finds the next code.
     */
    private void loadAd(String adCode, final AdRequestResponseListener listener, final int adIndex, String searchLabel) {
        final AdView adView = new AdView(mContext);
        try {
            boolean isLandscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            adView.setAdUnitId(adCode);
            // Phones get an inline adaptive banner 320 wide with a maximum height of 50. 7-inch
            // tablets get 320x50 in a landscape story view and 468x60 otherwise. Other devices get
            // 320x50 in a landscape story view and 728x90 otherwise.
            if (MFApp.isPhone()) {
                adView.setAdSize(AdSize.getInlineAdaptiveBannerAdSize(320, 50));
            } else if (MFApp.is7InchTab()) {
                if (mContext instanceof StoryViewActivity && isLandscape) {
                    adView.setAdSize(new AdSize(320, 50));
                } else {
                    DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                    Utils.log("Density: " + dm.density + " - ht: " + dm.heightPixels + " wd: " + dm.widthPixels);
                    // Converts 600dp to pixels: at density 2.0 this is 1200, so a screen 1080
                    // pixels wide logs the message below; the 468x60 size is set either way.
                    float dpValue = 600 * dm.density;
                    if (dpValue > dm.widthPixels) {
                        Utils.log("Using phone banner ad. 900x90 doesn't fit here");
                    }
                    adView.setAdSize(new AdSize(468, 60));
                }
            } else {
                if (mContext instanceof StoryViewActivity && isLandscape) {
                    adView.setAdSize(new AdSize(320, 50));
                } else {
                    adView.setAdSize(new AdSize(728, 90));
                }
            }
            AdRequest request = createDFPAdRequest(searchLabel);
            adView.loadAd(request);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    Log.d("MFDEBUG", "onAdFailedToLoad: " + adCode);
                    if (listener != null) {
                        listener.onAdFailed(1, 1, null, adIndex);
                    }
                }

                @Override
                public void onAdLoaded() {
                    Log.d("MFDEBUG", getClass().getSimpleName() + "::onAdLoaded");
                    if (listener != null) {
                        listener.onAdReceived(1, 1, adView, adIndex);
                    }
                }

                @Override
                public void onAdOpened() {
                    Analytics.logEvent("Advertisement Tapped", "Selection", "Banner");
                    FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped")
                            .add(FBAnalytics.Param.AD_TYPE, "Banner")
                            .add(FBAnalytics.Param.AD_PROVIDER, "DFP")
                            .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                            .add(FBAnalytics.Param.PLATFORM, mContext.getResources().getString(R.string.platform))
                            .build());
                    super.onAdOpened();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onAdFailed(1, 1, null, adIndex);
            }
        }
    }

    @Override
    public void onAdReceived(int sectionId, int adType, View adRootView, int adIndex) {
        if (adRequestResponseListener != null) {
            adRequestResponseListener.onAdReceived(1, 1, adRootView, adIndex);
        }
    }

    @Override
    public void onAdFailed(int sectionId, int adType, View adRootView, int adIndex) {
        // Fall back to the next section ad code, if any
        if (sectionBannerAdCodes != null && adIndex < (sectionBannerAdCodes.size() - 1)) {
            int nextAdIndex = adIndex + 1;
            String nextAdCode = sectionBannerAdCodes.get(nextAdIndex);
            loadAd(nextAdCode, this, nextAdIndex, newsSection.mLabel);
        } else if (adRequestResponseListener != null) {
            adRequestResponseListener.onAdFailed(1, 1, null, adIndex);
        }
    }
}
