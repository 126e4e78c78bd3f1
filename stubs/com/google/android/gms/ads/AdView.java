// Stand-in for Google Mobile Ads' banner AdView (the SDK is not served here): an empty view; every load is logged
// (tag "Ads", with its unit) and answers "no fill" through the listener, so nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** The unit only names an ad on Google's servers, which the stand-in has none of. */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", "Banner request for " + adUnitId);
        AdListener.answerNoFill(() -> adListener);
    }

    /** A destroyed banner's pending answer goes to no listener. */
    public void destroy() {
        adListener = null;
    }
}
