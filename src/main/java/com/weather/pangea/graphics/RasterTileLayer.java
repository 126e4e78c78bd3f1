/*
 * A tile layer that draws raster tiles with one RasterShader, whose ref and graphics handle are
 * passed to native code both when the layer is created and when the shader is replaced. A shader
 * with a zero graphics handle is rejected in both cases.
 */
package com.weather.pangea.graphics;

public class RasterTileLayer extends MapTileLayer
{
    public RasterTileLayer(OpenGLResourceSystem system, RasterShader shader)
    {
        super(create(system, shader));
    }

    public void setShader(RasterShader shader)
    {
        if (shader.getGraphicsHandle() == 0)
        {
            throw new IllegalArgumentException(
                "Cannot set the layer to a shader "
                    + "that has not been created or has been destroyed");
        }
        setShader(getHandle(), shader.getShaderRef(), shader.getGraphicsHandle());
    }

    @Override
    public void setOpacity(float opacity)
    {
        setOpacity(getHandle(), opacity);
    }

    /**
     * Runs as the super argument, so a bad shader throws before any native layer is created.
     */
    static long create(OpenGLResourceSystem system, RasterShader shader)
    {
        if (shader.getGraphicsHandle() == 0)
        {
            throw new IllegalArgumentException(
                "Cannot create Layer with a shader "
                    + "that has not been created or has been destroyed");
        }
        return create(system.handle, shader.getShaderRef(), shader.getGraphicsHandle());
    }

    static native long create(long mapSystemHandle, int shaderId, long graphicsHandle);

    static native void setShader(long layerHandle, int shaderRef, long graphicsHandle);

    static native void setOpacity(long layerHandle, float opacity);

}
