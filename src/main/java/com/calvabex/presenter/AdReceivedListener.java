package com.calvabex.presenter;

import android.view.View;

/**
 * Results of banner and native ad requests. Screens override only the results they show, so every
 * method does nothing by default.
 */
public interface AdReceivedListener {
    default void onBannerAdReceived(View adView) {
    }

    /**
     * A banner for the list row at adapterPosition.
     */
    default void onBannerAdReceived(View adView, int adapterPosition) {
    }

    default void onBannerAdFailed(View adView) {
    }

    default void onNativeAdReceived(int adType, int adapterPosition) {
    }

    default void onNativeAdFailedToLoad(int adType, int adapterPosition) {
    }
}
