// Stand-in for the Google IMA SDK's AdDisplayContainer (its ad servers can't be had here): no ad is ever shown in it.
package com.google.ads.interactivemedia.v3.api;

public final class AdDisplayContainer {
    AdDisplayContainer() {
    }
}
