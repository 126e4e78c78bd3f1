package com.calvabex.presenter;

import android.view.View;

import com.calvabex.ads.AdUtils;

/**
 * Told when a banner from the ad waterfall has loaded and can be placed.
 */
public interface AdLoadingListener {
    void onAdReady(View adView, AdUtils.AdDataHolder adDataHolder);
}
