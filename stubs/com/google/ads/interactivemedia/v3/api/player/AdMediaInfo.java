// Stand-in for the Google IMA SDK's AdMediaInfo (its ad servers can't be had here): the media file of an ad; no ad is
// ever served, so none is handed to a player.
package com.google.ads.interactivemedia.v3.api.player;

public class AdMediaInfo {
    private final String url;

    public AdMediaInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
