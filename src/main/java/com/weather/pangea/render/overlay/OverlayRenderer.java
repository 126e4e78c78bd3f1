package com.weather.pangea.render.overlay;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.render.Renderer;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Draws overlays on the map. Changes may be collected and applied on {@link #processUpdates()}.
 */
public interface OverlayRenderer extends Renderer {

    /**
     * Replaces every overlay with the given ones.
     */
    void setOverlays(List<? extends Overlay> overlays);

    void addOverlay(Overlay overlay);

    void addAllOverlays(List<? extends Overlay> overlays);

    void removeOverlay(Overlay overlay);

    void removeAllOverlays(List<? extends Overlay> overlays);

    void clearOverlays();

    /**
     * @param opacityThreshold the alpha, 0 to 1, an overlay's image must reach at the point to
     *     count as touched
     * @return the top-most overlay drawn at the point, or null
     */
    @CheckForNull
    Overlay getOverlayTouchedAt(LatLng point, float opacityThreshold);

    /**
     * @return every overlay drawn at the point, top-most first
     */
    List<Overlay> getOverlaysAt(LatLng point, float opacityThreshold);

    /**
     * Applies the changes made since the last call.
     */
    void processUpdates();
}
