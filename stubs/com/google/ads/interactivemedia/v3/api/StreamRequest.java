// Stand-in for the Google IMA SDK's StreamRequest (its ad servers can't be had here): the request never reaches
// Google's stream servers.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public final class StreamRequest {
    StreamRequest() {
    }

    public void setFormat(StreamFormat format) {
    }

    public void setAdTagParameters(Map<String, String> adTagParameters) {
    }

    public enum StreamFormat {
        DASH, HLS
    }
}
