package com.weather.pangea.graphics;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

public class RadarTile extends RadarTileBase
{
    private static final String TAG = "RadarTile";
    /**
     * Data type codes for setData and markDataEmpty. Only DBZ data is used.
     */
    public static final int DBZ_TYPE = 1;
    public static final int PRECIP_TYPE = 2;

    @Nullable
    private NativeBuffer textureData;
    @Nullable
    private TileTextureCreatedListener<? super RadarTile> tileTextureCreatedListener;

    public RadarTile(MapRect bounds,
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

    @ReadsUnsafeMemory
    @Override
    public void createNative(OpenGLResourceSystem system)
    {
        super.createNative(system);
        // Sends DBZ data that arrived before the native tile existed.
        attemptSetData();
    }

    @Override
    public void setData(int type, NativeBuffer textureData)
    {
        // The tile owns every buffer passed in. DBZ data is kept until the texture is built;
        // PRECIP and unknown types are destroyed straight away.
        switch (type)
        {
            case DBZ_TYPE:
                // DBZ data is 4 bytes per pixel, so a 256x256 tile needs 262144 bytes. Validation
                // runs before the buffer is stored, so a wrong size throws and leaves earlier data
                // in place.
                GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(textureData.getBuffer(),
                    getWidth(),
                    getHeight(),
                    4);
                if (this.textureData != null && this.textureData != textureData)
                {
                    this.textureData.destroy();
                }
                this.textureData = textureData;
                attemptSetData();
                break;
            case PRECIP_TYPE:
                textureData.destroy();
                break;
            default:
                textureData.destroy();
        }
    }

    @Override
    public void markDataEmpty(int type)
    {
        // PRECIP data is never used here, so its absence must not mark the tile empty. An empty
        // tile counts as loaded and is never added.
        if (type != PRECIP_TYPE)
        {
            super.markDataEmpty(type);
        }
    }

    /**
     * Performs the precalculation needed by the texture. This can also be performed on a different
     * thread from the create call to limit work on the OpenGL thread. However, the user needs to
     * perform this call or, when this tile is eventually used by a layer, the texture won't look
     * correct.
     *
     * @param primaryRgbaData a data buffer sized to represent this tiles dimensions with four bytes per pixel.
     * @param previousRgbaData the previous data buffer of the same size as {@code primaryRgbaData}, or null.
     * @param dataSupplierData another data buffer sized to represent this tiles dimensions with four bytes per pixel.
     * @param width the size of the tile in pixels along the x access.
     * @param height the size of the tile in pixels along the y access.
     */
    public static void convertData(
        @ReadsUnsafeMemory ByteBuffer primaryRgbaData,
        @Nullable @ReadsUnsafeMemory ByteBuffer previousRgbaData,
        @ReadsUnsafeMemory @UpdatesUnsafeMemory ByteBuffer dataSupplierData,
        int width, int height)
    {
        // All three buffers are checked before the native call. previousRgbaData is optional and
        // is checked only when present.
        GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(primaryRgbaData, width, height, 4);
        if (previousRgbaData != null)
        {
            GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(previousRgbaData, width, height, 4);
        }
        GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(dataSupplierData, width, height, 4);
        // dataSupplierData is written by the native conversion.
        nativeConvertData(primaryRgbaData, previousRgbaData, dataSupplierData, width, height);
    }

    static native void nativeConvertData(@ReadsUnsafeMemory ByteBuffer primary,
                                         @Nullable @ReadsUnsafeMemory ByteBuffer next,
                                         @UpdatesUnsafeMemory ByteBuffer dataSupplierData, int width, int height);

    @Override
    public void setTileTextureCreatedListener(@Nullable TileTextureCreatedListener<? super RadarTileBase> listener)
    {
        // Null clears the listener.
        tileTextureCreatedListener = listener;
    }

    @Override
    protected native void replaceTexture(long handle, long textureHandle, boolean disposableTexture);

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
                              float north,
                              float east,
                              float south,
                              float west,
                              int width,
                              int height,
                              float screenNorth,
                              float screenEast,
                              float screenSouth,
                              float screenWest,
                              int zoom,
                              long currentTime);

    static native void setData(long handle, @ReadsUnsafeMemory ByteBuffer data, RadarTile tile);

    //This is  built to be called from the native code
    void onTextureCreated(long textureHandle)
    {
        // we don't need to keep the data we passed around since it's now part of the texture.
        if (textureData != null)
        {
            textureData.destroy();
            textureData = null;
        }
        // The texture is set before the listener runs, so the listener can read getRadarTexture.
        setRadarTexture(Texture.createFromNative(textureHandle));
        if (tileTextureCreatedListener != null)
        {
            tileTextureCreatedListener.onTileTextureCreated(this);
        }
    }

    private void attemptSetData()
    {
        final long handle = getHandle();
        if (handle != 0 && textureData != null)
        {
            // Does nothing until both the native tile and the data exist.
            setData(handle, textureData.getBuffer(), this);
        }
    }
}
