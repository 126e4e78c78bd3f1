// Stand-in for the Google IMA SDK's AdPodInfo (the SDK is not served here): no ad is ever loaded, so no pod exists.
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {
}
