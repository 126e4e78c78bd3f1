package com.weather.pangea.render.image;

import com.weather.pangea.render.Renderer;

/**
 * Base of the renderers that draw geo-referenced images. Images are shown only between the
 * minimum and the maximum zoom, both included.
 */
public abstract class GeoImageRenderer implements Renderer {

    private volatile int minimumZoom;
    private volatile int maximumZoom = Integer.MAX_VALUE;

    public void setMinimumZoom(int minimumZoom) {
        this.minimumZoom = minimumZoom;
    }

    public void setMaximumZoom(int maximumZoom) {
        this.maximumZoom = maximumZoom;
    }

    /**
     * @return true if images are shown at this zoom
     */
    protected boolean isZoomInRange(int zoom) {
        return zoom >= minimumZoom && zoom <= maximumZoom;
    }
}
