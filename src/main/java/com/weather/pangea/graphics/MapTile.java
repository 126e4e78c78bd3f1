package com.weather.pangea.graphics;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Base class for tiles. These tiles are bounds to a MapTileLayer for display.
 */
public abstract class MapTile
{
    /**
     * Both rectangles are passed to native create as top, right, bottom, left; bounds is the
     * lat/long area and screenBounds is the separate screen rectangle.
     */
    private final MapRect bounds;
    private final MapRect screenBounds;
    private final int width;
    private final int height;
    private final int x;
    private final int y;
    private final int zoom;
    private final long currentTime;
    @Nullable
    private Long runTime;

    /**
     * Native tile pointer. 0 means createNative has not run yet or destroy has already released
     * it.
     */
    private long handle;
    private boolean dataIsEmpty;

    /** @hide This is only set when we add a tile to a ${@link Layer}. */
    private long owningLayerHandle;

    /**
     * Constructor
     * @param bounds The lat/long bounds this MapTile represents.
     * @param width The number of horizontal pixels used in the internal texture.
     * @param height The number of vertical pixels used in the internal texture.
     * @param x The x tile coordinate.
     * @param y The y tile coordinate.
     * @param zoom The zoom level for this tile.
     * @param currentTime The time value for this tile.
     */
    protected MapTile(MapRect bounds,
                      int width,
                      int height,
                      MapRect screenBounds,
                      int x,
                      int y,
                      int zoom,
                      long currentTime)
    {
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.screenBounds = screenBounds;
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.currentTime = currentTime;
    }

    /**
     * Creates a O/GL MapTile native object. This native object is what is used to
     * manage the tile data.
     *
     * @param system The {@link OpenGLResourceSystem} that the native data will be added too.
     */
    public void createNative(OpenGLResourceSystem system)
    {
        // A tile backs one native object; a second create would overwrite and lose the first
        // handle, so it is refused.
        if (handle != 0)
        {
            throw new IllegalStateException("MapTile has already been created");
        }
        handle = create(system);
    }

    public void destroy()
    {
        // Repeated calls do nothing once the handle is 0. The owning layer handle is still 0 if
        // the tile was never added to a layer.
        if (handle != 0)
        {
            destroy(handle, owningLayerHandle);
            handle = 0;
        }
    }

    protected abstract long create(OpenGLResourceSystem system);

    protected long getHandle()
    {
        return handle;
    }

    /**
     *
     * @return The width of the MapTile in pixels.
     */
    public int getWidth()
    {
        return width;
    }

    /**
     *
     * @return The height of the MapTile in pixels.
     */
    public int getHeight()
    {
        return height;
    }

    public MapRect getBounds()
    {
        return bounds;
    }

    protected MapRect getScreenBounds()
    {
        return screenBounds;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getZoom()
    {
        return zoom;
    }

    public long getCurrentTime()
    {
        return currentTime;
    }

    @CheckForNull
    public Long getRunTime()
    {
        return runTime;
    }

    /**
     * Sets the run time for this tile.
     * @hide
     *
     * @param runTime The run time for the tile.
     */
    public void setRunTime(@Nullable Long runTime)
    {
        this.runTime = runTime;
    }

    static native boolean isLoaded(long tileHandle);

    public boolean isLoaded()
    {
        // A tile marked empty counts as loaded without asking the native side, so loading can
        // complete for tiles that have nothing to draw.
        return dataIsEmpty || isLoaded(handle);
    }

    public boolean needsAdd()
    {
        // Empty tiles never need adding to a layer, whatever the native state says.
        return !dataIsEmpty && needsAdd(handle);
    }

    static native boolean needsAdd(long tileHandle);

    public void markDataEmpty(int type)
    {
        // The base class ignores type, so any empty data type marks the whole tile empty.
        // Subclasses filter types by overriding this.
        this.dataIsEmpty = true;
    }

    public boolean isDataEmpty()
    {
        return dataIsEmpty;
    }

    /** @hide */
    public abstract void setData(int type, NativeBuffer data);

    /** @hide */
    void onAddedToLayer()
    {
    }

    void setOwningLayerHandle(long owningLayerHandle)
    {
        this.owningLayerHandle = owningLayerHandle;
    }

    static native void destroy(long tileHandle, long owningLayerHandle);

    /**
     * Loads the native library before any native method of this class can run.
     */
    static
    {
        LibraryLoader.loadLibrary();
    }
}
