// Stand-in for the Google IMA SDK's AdDisplayContainer (the SDK is not served here): no ad is ever shown in it.
package com.google.ads.interactivemedia.v3.api;

public final class AdDisplayContainer {
    AdDisplayContainer() {
    }
}
