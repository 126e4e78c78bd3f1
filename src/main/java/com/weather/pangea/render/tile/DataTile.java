package com.weather.pangea.render.tile;

import com.weather.pangea.graphics.NativeBuffer;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * One tile of data at one time as a renderer holds it: its position, its data by graphics data
 * type and its loading state. A tile counts as loaded once its data is set or marked empty.
 */
public interface DataTile {

    /**
     * Creates the tile's native side; called once, before the tile is cached.
     */
    void createNative();

    void destroy();

    int getX();

    int getY();

    int getZoom();

    int getWidth();

    int getHeight();

    long getCurrentTime();

    @CheckForNull
    Long getRunTime();

    void setRunTime(@Nullable Long runTime);

    boolean isLoaded();

    /**
     * @return true if the tile is loaded but not yet added to the renderer's layer
     */
    boolean needsAdd();

    void markAdded();

    /**
     * The tile takes ownership of the buffer.
     */
    void setData(int graphicsDataType, NativeBuffer data);

    void markDataEmpty(int graphicsDataType);

    boolean isDataEmpty();

    @CheckForNull
    NativeBuffer getData(int graphicsDataType);
}
