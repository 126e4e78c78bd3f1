/*
 * A tile layer for radar that draws with a RadarShader and a palette Texture, and also accepts
 * RadarMotionTile instances drawn with a separate motion shader. Each shader or palette setter
 * rejects objects whose graphics handle is zero, then forwards the layer handle with the object's
 * ref and graphics handle to native code. The static create runs before the superclass
 * constructor, so its checks decide whether a native layer is made at all, and it also requires
 * shader and palette to share one graphics object.
 */
package com.weather.pangea.graphics;

public class RadarTileLayer extends MapTileLayer
{

    public RadarTileLayer(OpenGLResourceSystem system, RadarShader shader, Texture texture)
    {
        // create is evaluated as the super argument, so a bad shader or palette throws before any
        // Layer exists.
        super(create(system, shader, texture));
    }

    public void setPaletteTexture(Texture texture)
    {
        if (texture.getGraphicsHandle() == 0)
        {
            throw new IllegalArgumentException(
                "Cannot set Layer's palette with a texture " +
                    "that has not been created or has been destroyed");
        }
        // A texture ref identifies the texture only together with its graphics handle, so both are
        // passed.
        setPaletteTexture(getHandle(), texture.getTextureRef(), texture.getGraphicsHandle());
    }

    public void setShader(RadarShader shader)
    {
        if (shader.getGraphicsHandle() == 0)
        {
            throw new IllegalArgumentException(
                "Cannot set the layer to use a shader "
                    + "that has not been created or has been destroyed");
        }
        setShader(getHandle(), shader.getShaderRef(), shader.getGraphicsHandle());
    }

    @Override
    public void setOpacity(float opacity)
    {
        setOpacity(getHandle(), opacity);
    }

    public void setMotionShader(RadarShader shader)
    {
        if (shader.getGraphicsHandle() == 0)
        {
            throw new IllegalArgumentException(
                "Cannot set the layer to use a shader "
                    + "that has not been created or has been destroyed");
        }
        setMotionShader(getHandle(), shader.getShaderRef(), shader.getGraphicsHandle());
    }

    public void addMotionTile(RadarMotionTile motionTile)
    {
        // A motion tile without a native handle has nothing to register, so it is refused.
        if (motionTile.getHandle() == 0)
        {
            throw new IllegalArgumentException("Cannot add non created tile");
        }
        addMotionTile(getHandle(), motionTile.getHandle(), motionTile);
        // Recording this layer as owner makes the tile's destroy pass this layer's handle to
        // native code.
        motionTile.setOwningLayerHandle(getHandle());
    }

    public void setCurrentAndNextTime(long currentTime, long nextTime, long followingTime)
    {
        setCurrentAndNextTime(getHandle(), currentTime, nextTime, followingTime);
    }

    static long create(OpenGLResourceSystem system, RadarShader shader, Texture texture)
    {
        if (shader.getGraphicsHandle() == 0)
        {
            throw new IllegalArgumentException(
                "Cannot create Layer with a shader "
                    + "that has not been created or has been destroyed");
        }

        if (texture.getGraphicsHandle() == 0)
        {
            throw new IllegalArgumentException(
                "Cannot create Layer with a palette "
                    + "that has not been created or has been destroyed");
        }

        // The native create takes a single graphics handle for both refs, so a shader and palette
        // from different graphics objects cannot be resolved together and are refused.
        if (shader.getGraphicsHandle() != texture.getGraphicsHandle())
        {
            throw new IllegalArgumentException(
                "Cannot create Layer with shader and palette belonging to different graphics objects"
            );
        }

        return create(system.handle, shader.getShaderRef(), texture.getTextureRef(), shader.getGraphicsHandle());
    }

    static native long create(long mapSystemHandle, int shaderRef, int paletteRef, long graphicsHandle);

    static native void setShader(long layerHandle, int shaderId, long graphicsHandle);

    static native void setPaletteTexture(long layerHandle, int paletteRef, long graphicsHandle);

    static native void addMotionTile(long layerHandle, long nativeTilePointer, MapTile motionTile);

    static native void setMotionShader(long layerHandle, int shaderId, long graphicsHandle);

    static native void setOpacity(long layerHandle, float opacity);

    static native void setCurrentAndNextTime(long layerHandle, long currentTime, long nextTime, long followingTime);

}
