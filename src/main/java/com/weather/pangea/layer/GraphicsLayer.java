package com.weather.pangea.layer;

import com.weather.pangea.render.Renderer;

/**
 * A layer drawn by the SDK's own graphics, which must rebuild its resources when the map's OpenGL
 * context is replaced.
 */
public interface GraphicsLayer extends Layer {

    Renderer getRenderer();

    /**
     * The previous context and everything in it is gone; the layer recreates its graphics and
     * reloads their data.
     */
    void onContextReplaced();
}
