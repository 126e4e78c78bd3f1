/*
 * Keeps one TiledBitmapBuilder per time and zoom level, sized to cover the tiles of that level
 * that fall in the current bounds. addTile copies a tile's pixel data into its builder at the
 * tile's offset in that grid, and marks the tile added once copied or when it lies outside the
 * bounds. getCurrentBitmap builds a bitmap for the chosen time and level only when that builder
 * changed or the choice differs from the last one returned, and getCurrentBitmapBounds gives the
 * area of that bitmap. removeTime drops every builder for a time.
 */
package com.weather.pangea.render.tile;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.geom.TileGrid;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;

import java.nio.IntBuffer;

import javax.annotation.CheckForNull;

/**
 * Assembles tiled pixel data into one bitmap per time and level of detail.
 */
class ParticleSystemBitmapManager {
    /**
     * Color handed to each new builder; in ARGB this is opaque gray.
     */
    private static final int DEFAULT_COLOR_VALUE = 0xFF808080;

    /**
     * Outer key is the tile time, inner key the zoom level.
     */
    private final LongSparseArray<SparseArray<TiledBitmapBuilder>> imageBuilders = new LongSparseArray<>();

    private LatLngBounds bounds = LatLngBounds.WORLD;

    /**
     * -1 means unset; getCurrentBitmap returns null until both are non-negative.
     */
    private int levelOfDetail = -1;
    private long currentTime = -1;

    /**
     * Time and level of the last bitmap returned, used to detect a new selection and to pick the
     * bounds to report.
     */
    private long displayedTime = -1;
    private int displayedLevelOfDetail = -1;

    void setBounds(LatLngBounds bounds) {
        this.bounds = Preconditions.checkNotNull(bounds, "bounds cannot be null.");
    }

    void removeTime(long outOfBoundsTime) {
        imageBuilders.delete(outOfBoundsTime);
    }

    void setLevelOfDetail(int levelOfDetail) {
        this.levelOfDetail = levelOfDetail;
    }

    void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    void addTile(DataTile dataTile) {
        int zoom = dataTile.getZoom();
        Tile tile = Tile.fromCoordinates(dataTile.getX(), dataTile.getY(), zoom);
        // Tiles at this zoom that cover the bounds; the grid's size and the tile's place in it
        // decide where the pixels go.
        TileGrid levelOfDetailGrid = Tile.tilesInBounds(this.bounds, zoom);

        if (!levelOfDetailGrid.contains(tile)) {
            // Tiles outside the bounds are marked added without copying anything.
            dataTile.markAdded();
            return;
        }

        int tileWidth = dataTile.getWidth();
        int tileHeight = dataTile.getHeight();
        // E.g. 256-pixel tiles in a 3x2 grid give a 768x512 builder, and the tile at grid position
        // (2,1) lands at left 512, top 256.
        int gridWidth = tileWidth * levelOfDetailGrid.getWidth();
        int gridHeight = tileHeight * levelOfDetailGrid.getHeight();

        Point tilePosition = levelOfDetailGrid.getPosition(tile);
        int tileLeft = tileWidth * tilePosition.x;
        int tileTop = tileHeight * tilePosition.y;


        // The builder's size is fixed by the first tile that creates it for this time and zoom;
        // later tiles reuse it, and it is created even when this tile turns out to have no data.
        TiledBitmapBuilder builder = findOrCreateImageBuilder(dataTile.getCurrentTime(), dataTile.getZoom(), gridWidth, gridHeight);
        NativeBuffer nativeBuffer = dataTile.getData(BitmapDataTile.PIXEL_DATA_TYPE);
        if (nativeBuffer != null) {
            // Reads the pixel bytes as ints, one per 4-byte pixel.
            IntBuffer pixels = nativeBuffer.getBuffer().asIntBuffer();
            builder.addPixels(tileLeft, tileTop, tileWidth, tileHeight, pixels);
            // Marked added only after its pixels are copied; a tile without data stays unmarked.
            dataTile.markAdded();
        }
    }

    @CheckForNull
    Bitmap getCurrentBitmap() {
        if (currentTime < 0 || levelOfDetail < 0) {
            return null;
        }

        TiledBitmapBuilder builder = findImageBuilder(currentTime, levelOfDetail);
        // A bitmap is built when the builder has new pixels or the requested time or level differs
        // from the last returned bitmap.
        boolean hasNewLevelOfDetailOrNewTime = currentTime != displayedTime || levelOfDetail != displayedLevelOfDetail;

        if (builder != null && (builder.isDirty() || hasNewLevelOfDetailOrNewTime)) {
            displayedLevelOfDetail = levelOfDetail;
            displayedTime = currentTime;
            return builder.build();
        }

        // Null means no builder exists for this time and level, or nothing changed since the last
        // returned bitmap.
        return null;
    }

    LatLngBounds getCurrentBitmapBounds() {
        // Until a bitmap has been returned, the plain bounds are reported; afterwards, the bounds
        // of the tile grid at the displayed level.
        if (displayedLevelOfDetail < 0) {
            return this.bounds;
        } else {
            return Tile.tilesInBounds(this.bounds, displayedLevelOfDetail).getBounds();
        }
    }

    protected TiledBitmapBuilder findOrCreateImageBuilder(long time, int levelOfDetail, int width, int height) {
        SparseArray<TiledBitmapBuilder> builders = this.imageBuilders.get(time);
        if (builders == null) {
            builders = new SparseArray<>();
            imageBuilders.put(time, builders);
        }

        TiledBitmapBuilder builder = builders.get(levelOfDetail);

        if (builder == null) {
            builder = new TiledBitmapBuilder(width, height, DEFAULT_COLOR_VALUE, false);
            builders.put(levelOfDetail, builder);
        }

        return builder;
    }

    @CheckForNull
    protected TiledBitmapBuilder findImageBuilder(long time, int levelOfDetail) {
        SparseArray<TiledBitmapBuilder> builders = this.imageBuilders.get(time);
        if (builders != null) {
            TiledBitmapBuilder builder = builders.get(levelOfDetail);
            if (builder != null) {
                return builder;
            }
        }

        return null;
    }

}
