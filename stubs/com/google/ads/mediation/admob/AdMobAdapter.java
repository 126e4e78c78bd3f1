// Stand-in for Google Mobile Ads' AdMob mediation adapter (the SDK is not served here): only its class names the
// network extras of a request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
