// Stand-in for the Google IMA SDK's StreamDisplayContainer (the SDK is not served here): no stream with ads is ever
// loaded into it, so its player is never called.
package com.google.ads.interactivemedia.v3.api;

public final class StreamDisplayContainer {
    StreamDisplayContainer() {
    }

    public void destroy() {
    }
}
