// Stand-in for Google Mobile Ads' MobileAds entry point (the SDK is not served here): initialisation finishes
// with no mediation adapters, and there is no ad SDK to register web views with.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(Collections::emptyMap));
    }

    public static void registerWebView(WebView webView) {
    }
}
