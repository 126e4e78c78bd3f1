// Stand-in for the Google IMA SDK's StreamDisplayContainer (its ad servers can't be had here): no stream with ads is
// ever loaded into it, so its player is never called.
package com.google.ads.interactivemedia.v3.api;

public final class StreamDisplayContainer {
    StreamDisplayContainer() {
    }

    public void destroy() {
    }
}
