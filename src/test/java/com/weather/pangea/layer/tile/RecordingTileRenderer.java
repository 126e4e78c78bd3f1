/*
 * Tile renderer for tests. createTile makes an in-memory BitmapDataTile sized from the product's
 * metadata, and addTiles records every tile it is handed, in order. The current and display time
 * both report the tile time last given to setCurrentTime. Every other call does nothing or returns
 * a fixed value: level of detail 0, opacity 1 and transition time 0.
 */
package com.weather.pangea.layer.tile;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.tile.BitmapDataTile;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.TileRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Test renderer: keeps pixel tiles in memory and records the tiles it is given to draw.
 */
class RecordingTileRenderer implements TileRenderer {

    /**
     * Package-visible so tests in this package can read it directly; nothing removes entries from
     * it.
     */
    final List<DataTile> addedTiles = new ArrayList<>();
    /**
     * Stays -1 until setCurrentTime is first called.
     */
    private long currentTime = -1;

    @Override
    public DataTile createTile(ProductInfo productInfo, Tile tile, long time) {
        // Width and height come from the product's metadata; in TileLayerLoadingTest that is 4 by
        // 4.
        return new BitmapDataTile(productInfo.getMetaData().getTileWidth(), productInfo.getMetaData().getTileHeight(),
                tile.getX(), tile.getY(), tile.getZoom(), time, null);
    }

    @Override
    public void addTiles(Iterable<DataTile> dataTiles) {
        // Appends in iteration order, so a test can check the first added tile's time.
        for (DataTile tile : dataTiles) {
            addedTiles.add(tile);
        }
    }

    @Override
    public void addTileWithPlaceholder(DataTile dataTile, DataTile placeHolderTile) {
    }

    @Override
    public void applyBatchUpdates() {
    }

    @Override
    public int getLevelOfDetail() {
        return 0;
    }

    @Override
    public void setLevelOfDetail(int lod) {
    }

    @Override
    public void onTileRemoved(DataTile removedDataTile) {
    }

    @Override
    public int getPlaceholderTransitionTime() {
        return 0;
    }

    @Override
    public void setPlaceholderTransitionTime(int placeholderTransitionTime) {
    }

    @Override
    public float getOpacity() {
        return 1f;
    }

    @Override
    public void setOpacity(float opacity) {
    }

    @Override
    public long getCurrentTime() {
        return currentTime;
    }

    @Override
    public long getDisplayTime() {
        return currentTime;
    }

    @Override
    public void setCurrentTime(long tileTime, long exactTime) {
        // Only the tile time is kept; exactTime is dropped, so the display time always equals the
        // tile time.
        currentTime = tileTime;
    }

    @Override
    public void removeTime(long time) {
    }

    @Override
    public void initialize(PangeaConfig config) {
    }

    @Override
    public void update(LatLngBounds bounds, int zoom) {
    }

    @Override
    public void onZoomBegin() {
    }

    @Override
    public void onZoomEnd() {
    }

    @Override
    public void destroy() {
    }
}
