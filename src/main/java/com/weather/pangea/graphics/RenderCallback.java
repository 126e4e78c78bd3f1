package com.weather.pangea.graphics;

/**
 * Told when the rendering of a {@link RenderTarget} is complete.
 */
public interface RenderCallback {

    void onRenderCompletion(RenderTarget renderTarget);
}
