package com.weather.pangea.render;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.graphics.Layer;
import com.weather.pangea.graphics.MapGraphics;

import javax.annotation.CheckForNull;

/**
 * Interface for plugins that use pangea graphics layers to render their data.
 */
public interface GraphicsLayerRenderer extends Renderer {

    /**
     * Releases the renderer's graphics. recreateGraphics calls this before initialize, so it must
     * leave the renderer able to initialize again.
     */
    void destroyGraphics();

    /**
     * Destroys the renderer's graphics and initializes them again with the given configuration.
     *
     * @param config the configuration data with which to initialize the graphics objects, should not be null
     */
    default void recreateGraphics(PangeaConfig config) {
        // Destroy must run first, because an initializer may refuse to run while graphics from the
        // previous setup still exist.
        destroyGraphics();
        initialize(config);
    }

    default void invalidateResources() {
        // Recovers the GL resources after the context was lost
        getMapGraphics().getGlResourceSystem().recoverFromContextLoss();
    }

    /**
     * Returns whether or not the renderer requires a new frame to be rendered. If the results of querying the
     * state of the renderer requires blocking then the renderer should return true during the period it is waiting
     * so that the map will re-render once the correct state is available.
     *
     * @return true if the renderer requires re-render, false otherwise
     */
    boolean isRenderNeeded();

    /**
     * @return this renderer's zoomable layer.
     */
    @CheckForNull
    Layer getGraphicsLayer();

    /**
     * invalidateResources uses this to reach the GL resource system.
     */
    MapGraphics getMapGraphics();
}
