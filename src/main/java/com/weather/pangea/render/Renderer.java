package com.weather.pangea.render;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;

/**
 * Draws the content of one layer. The layer initializes it with the map's config, passes camera
 * and zoom changes on and destroys it with itself.
 */
public interface Renderer {

    void initialize(PangeaConfig config);

    /**
     * @param bounds the visible area
     * @param zoom the map's zoom level
     */
    void update(LatLngBounds bounds, int zoom);

    void onZoomBegin();

    void onZoomEnd();

    void destroy();

    /**
     * Renderers that cannot be hidden keep this no-op.
     */
    default void show() {
    }

    default void hide() {
    }

    default boolean isVisible() {
        return true;
    }

    /**
     * Rebuilds whatever the renderer has placed on the map, e.g. after the map's style changed.
     */
    default void reset() {
    }
}
