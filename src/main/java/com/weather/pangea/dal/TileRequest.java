package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;

import java.util.List;

/**
 * A layer's request for tiles: the screen they are for and the downloads, in priority order. Made
 * by {@link TileRequestBuilder}.
 */
public class TileRequest {

    private final String layerId;
    private final ScreenBounds screenBounds;
    private final List<TileDownloadUnit> tilesToDownload;

    TileRequest(String layerId, ScreenBounds screenBounds, List<TileDownloadUnit> tilesToDownload) {
        this.layerId = layerId;
        this.screenBounds = screenBounds;
        this.tilesToDownload = tilesToDownload;
    }

    public String getLayerId() {
        return layerId;
    }

    public ScreenBounds getScreenBounds() {
        return screenBounds;
    }

    /**
     * @return read-only, lowest priority value first
     */
    public List<TileDownloadUnit> getTilesToDownload() {
        return tilesToDownload;
    }

    @Override
    public String toString() {
        return "TileRequest{layerId='" + layerId + "', screenBounds=" + screenBounds
                + ", tilesToDownload=" + tilesToDownload + '}';
    }
}
