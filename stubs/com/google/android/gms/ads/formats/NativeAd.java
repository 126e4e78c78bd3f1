// Stand-in for Google Mobile Ads' older formats.NativeAd (the SDK is not served here): only its Image type is used.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public interface NativeAd {
    abstract class Image {
        public abstract Drawable getDrawable();
    }
}
