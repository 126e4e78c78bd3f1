// Stand-in for Google Mobile Ads' AdListener (the SDK is not served here). Both failure forms are called, the
// older onAdFailedToLoad(int) and the newer onAdFailedToLoad(LoadAdError); each caller overrides the one it uses.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    /**
     * Answers a request with "no fill" on the main looper, as the SDK answers asynchronously. The listener is
     * read when the answer is delivered, so one set right after loadAd still receives it.
     */
    static void answerNoFill(Supplier<AdListener> currentListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = currentListener.get();
            if (listener != null) {
                listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
