// Stand-in for the Google IMA SDK's Ad (the SDK is not served here): no ad is ever served, so none exists.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
}
