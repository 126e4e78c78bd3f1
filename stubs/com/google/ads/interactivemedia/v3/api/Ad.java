// Stand-in for the Google IMA SDK's Ad (its ad servers can't be had here): no ad is ever served, so none exists.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
}
