// Stand-in for the Google IMA SDK's AdPodInfo (its ad servers can't be had here): no ad loads, so there is no pod.
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {
}
