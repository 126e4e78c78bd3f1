// Stand-in for Google Mobile Ads' AdRequest (the SDK is not served here): the base type of an ad request.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code that every load answers with: there is no ad server here, so there is no fill. */
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest() {
    }
}
