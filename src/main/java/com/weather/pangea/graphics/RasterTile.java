/*
 * A map tile holding raster pixel data, passed in as RASTER_TYPE buffers checked against width,
 * height and 4 bytes per pixel. Data set after createNative is uploaded at once; data set before
 * is kept and uploaded by createNative. The tile takes ownership of each buffer it receives: other
 * types are destroyed at once, a replaced buffer is destroyed after its replacement is uploaded,
 * and onTextureCreated frees the kept buffer.
 */
package com.weather.pangea.graphics;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

public class RasterTile extends MapTile
{
    private static final String TAG = "RasterTile";
    public static final int RASTER_TYPE = 1;

    @Nullable
    private NativeBuffer rasterData;

    public RasterTile(MapRect bounds,
                      int width,
                      int height,
                      MapRect screenBounds,
                      int x,
                      int y,
                      int zoom,
                      long currentTime)
    {
        super(bounds, width, height, screenBounds, x, y, zoom, currentTime);
    }

    @Override
    public void createNative(OpenGLResourceSystem resourceSystem)
    {
        super.createNative(resourceSystem);
        // Uploads data that arrived before the native handle existed.
        if (rasterData != null)
        {
            setData(getHandle(), rasterData.getBuffer(), this);
        }
    }

    @Override
    protected long create(OpenGLResourceSystem system)
    {
        MapRect bounds = getBounds();
        MapRect screen = getScreenBounds();
        return create(system.handle, bounds.getTop(), bounds.getRight(), bounds.getBottom(), bounds.getLeft(),
            getWidth(), getHeight(),
            screen.getTop(), screen.getRight(), screen.getBottom(), screen.getLeft(),
            getZoom(), getCurrentTime());
    }

    static native long create(long systemHandle,
                              float top,
                              float right,
                              float bottom,
                              float left,
                              int width,
                              int height,
                              float screenTop,
                              float screenRight,
                              float screenBottom,
                              float screenLeft,
                              int zoom,
                              long currentTime);

    @Override
    public void setData(int type, NativeBuffer rasterData)
    {
        switch (type)
        {
            case RASTER_TYPE:
                GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(rasterData.getBuffer(),
                    getWidth(),
                    getHeight(),
                    4);
                // The old buffer is held aside until the new one has been passed to native code,
                // and only then destroyed.
                NativeBuffer previousData = this.rasterData;
                this.rasterData = rasterData;
                long handle = getHandle();
                if (handle != 0)
                {
                    setData(handle, this.rasterData.getBuffer(), this);
                }
                // Passing the same buffer twice must not destroy the buffer now in use.
                if (previousData != null && previousData != rasterData)
                {
                    previousData.destroy();
                }
                break;
            // Unknown types are not used, so the buffer handed over is destroyed.
            default:
                rasterData.destroy();
        }
    }

    static native void setData(long handle, @ReadsUnsafeMemory ByteBuffer data, RasterTile tile);

    /**
     * Frees the kept buffer; afterwards createNative has nothing to upload until setData supplies
     * more.
     */
    void onTextureCreated()
    {
        if (rasterData != null)
        {
            rasterData.destroy();
        }
        rasterData = null;
    }
}
