/*
 * A map tile that carries motion data: a buffer passed with type U_TYPE, checked against width,
 * height and 8 bytes per pixel, is kept and handed to native code once a native tile exists. Data
 * can arrive before or after createNative, and attemptSetData runs on both paths, so whichever
 * comes last does the upload. The tile takes ownership of every buffer given to setData: buffers
 * of other types are destroyed at once, a replaced buffer is destroyed, and onTextureCreated
 * destroys the kept one.
 */
package com.weather.pangea.graphics;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

public class RadarMotionTile extends MapTile
{
    private static final String TAG = "RadarMotionTile";

    /**
     * Type codes for setData; only U_TYPE data is kept, V_TYPE data is destroyed like any unknown
     * type.
     */
    public static final int U_TYPE = 3;
    public static final int V_TYPE = 4;

    /**
     * Null until U_TYPE data arrives and again after onTextureCreated frees it.
     */
    @Nullable
    private NativeBuffer motionData;

    public RadarMotionTile(MapRect bounds,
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
        // The handle is only non-zero after super.createNative, so the upload of earlier data has
        // to follow it.
        super.createNative(system);
        attemptSetData();
    }

    @Override
    public void setData(int type, NativeBuffer motionData)
    {
        switch (type)
        {
            case U_TYPE:
                GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(motionData.getBuffer(),
                    getWidth(),
                    getHeight(),
                    8);
                // A different previous buffer is destroyed before being dropped; passing the same
                // buffer again keeps it alive.
                if (this.motionData != null && this.motionData != motionData)
                {
                    this.motionData.destroy();
                }
                this.motionData = motionData;
                attemptSetData();
                break;

            // The tile owns the buffer it was given, so unused data is freed here rather than left
            // for the caller.
            case V_TYPE:
                motionData.destroy();
                break;
            default:
                motionData.destroy();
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
            getZoom(), getCurrentTime(), getX(), getY());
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
                              long currentTime,
                              int x,
                              int y
    );


    static native void setData(long handle, @ReadsUnsafeMemory ByteBuffer data, RadarMotionTile tile);

    private void attemptSetData()
    {
        final long handle = getHandle();
        // With no native handle yet, or no data yet, there is nothing to upload; the other path
        // will call this again.
        if (handle != 0 && motionData != null)
        {
            setData(handle, motionData.getBuffer(), this);
        }
    }

    /**
     * Frees and clears the kept buffer, so later attemptSetData calls do nothing until new U_TYPE
     * data arrives.
     */
    void onTextureCreated()
    {
        if (motionData != null)
        {
            motionData.destroy();
            motionData = null;
        }
    }
}
