package com.calvabex.presenter;

import android.view.View;

/**
 * Result of one banner request; adView is null when the request failed.
 */
public interface AdRequestResponseListener {
    void onAdReceived(int sectionId, int adType, View adView, int adIndex);

    void onAdFailed(int sectionId, int adType, View adView, int adIndex);
}
