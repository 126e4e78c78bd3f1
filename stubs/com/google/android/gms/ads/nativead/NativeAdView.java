// Stand-in for Google Mobile Ads' NativeAdView (the SDK is not served here): a plain frame. The views it is given
// would only be tracked for an ad's clicks, and no ad is ever served.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdvertiserView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setHeadlineView(View view) {
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
