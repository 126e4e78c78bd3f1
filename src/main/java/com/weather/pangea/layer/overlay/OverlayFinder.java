package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.model.overlay.Overlay;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * A layer whose drawn overlays can be found at a point, e.g. for a touch.
 */
public interface OverlayFinder {

    /**
     * @return the top-most overlay drawn at the point, or null
     */
    @CheckForNull
    Overlay findOverlayTouchedAt(LatLng point);

    List<Overlay> findOverlaysAt(LatLng point);
}
