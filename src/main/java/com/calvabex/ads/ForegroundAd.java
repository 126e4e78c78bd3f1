/*
 * Shows a full-screen interstitial ad when the app comes back to the foreground, no more often
 * than a configured number of minutes. One shared instance reads the ad unit code and the interval
 * from the interstitial JSON config, with other config values as fallbacks. showForegroundAd
 * starts a load when no ad is held, and shows the held ad when forced or when the interval has
 * passed. After the ad is dismissed or fails to show, the field is cleared and a new load starts.
 */
package com.calvabex.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.fragments.ISayFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.UserPrefs;

import org.json.JSONObject;

public class ForegroundAd {
    private final String TAG = "Current Ad: ";
    private static ForegroundAd foregroundAd;
    /**
     * Null means no ad is ready; only the load callback sets it.
     */
    private InterstitialAd mInterstitialAd = null;
    /**
     * When this is empty, the next getInstance builds a new instance, which reads the config
     * again.
     */
    private static String ad_unit_id;
    private int intervalTime;

    private ForegroundAd() {
        String inter_ads = AppConfig.getInterstitialAds();
        try {
            JSONObject jsonObject = new JSONObject(inter_ads);
            String frequency = jsonObject.optString("app_foreground_freq");
            if (!TextUtils.isEmpty(frequency)) {
                // A value that is not a number throws, and the catch falls back to the configured
                // limit. The unit code line is then skipped, which leaves the fallback below to
                // fill the code if it is empty.
                intervalTime = Integer.parseInt(frequency);
            } else {
                intervalTime = AppConfig.getForegroundTimeLimit();
            }
            ad_unit_id = jsonObject.optString("dfp_app_foreground_code");
        }catch (Exception e){
            intervalTime = AppConfig.getForegroundTimeLimit();
        }

        if(TextUtils.isEmpty(ad_unit_id)){
            ad_unit_id = AppConfig.getDfpForegroundAd();
        }
    }

    public static ForegroundAd getInstance(Context context) {
        if(foregroundAd == null || TextUtils.isEmpty(ad_unit_id)){
            foregroundAd = new ForegroundAd();
        }
        return foregroundAd;
    }

    public void showForegroundAd(Activity activity, boolean force) {
        try {
            if (!TextUtils.isEmpty(ad_unit_id)) {
                if (mInterstitialAd == null) {
                    // The load reports back through its callback, so an ad requested here is
                    // normally ready only for a later call.
                    initForegroundAd(activity);
                }
                if (mInterstitialAd != null) {
                    Log.d("Foreground Ad", "Ad is loaded.");
                    Long bgFgAdTime = UserPrefs.getBgFgAdTime();
                    // Minutes to milliseconds: 5 gives 5 * 60 * 1000 = 300000.
                    long intervalTimeMs = intervalTime * 60 * 1000L;
                    long currentTime = System.currentTimeMillis() - bgFgAdTime;

                    // A stored time of 0 means no timed ad has been shown yet; with a 5 minute
                    // interval, the ad shows only after more than 300000 ms. A forced show skips
                    // both the interval and the ISayFragment check and keeps the stored time, so
                    // it does not delay the next timed show.
                    if(force || ((bgFgAdTime == 0 || currentTime > intervalTimeMs) && !ISayFragment.isShowing(activity))){
                        mInterstitialAd.show(activity);
                        if (!force){
                            UserPrefs.setBgFgAdTime(System.currentTimeMillis());
                        }
                        Log.d("Foreground Ad", "Ad displayed.");
                    } else {
                        Log.d("Foreground Ad", "Ad is not ready.");
                    }
                } else {
                    Log.d("Foreground Ad", "Ad is not loaded.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initForegroundAd(Activity activity) {
        try {
            if(mInterstitialAd == null && !TextUtils.isEmpty(ad_unit_id)) {
                loadDFPInterstitial(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDFPInterstitial(Activity activity) {
        InterstitialAd.load(activity, ad_unit_id, AdUtils.createDFPAdRequest(null),
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback( ) {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // actions when dismissed the ad
                            mInterstitialAd = null;
                            Log.d("DfpInterstitial", "onAdClosed");
                            MFFragmentActivity.leaveCalled = false;
                            // initForegroundAd only loads when the field is null, which is why the
                            // field is cleared first.
                            initForegroundAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError e) {
                            mInterstitialAd = null;
                            Log.d("DfpInterstitial", String.format("onAdFailedToLoad (%s)", e.getCause()));
                            MFFragmentActivity.leaveCalled = false;
                            initForegroundAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d("DfpInterstitial", "onAdLoaded");
                        }

                        @Override
                        public void onAdClicked() {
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
                    Log.w(TAG + "Google Interstitial Ad", "Google ad 1 failed.");
                    // No retry starts here; the field stays null, so a later showForegroundAd call
                    // starts a new load.
                    MFFragmentActivity.leaveCalled = false;
                }
            });
    }
}
