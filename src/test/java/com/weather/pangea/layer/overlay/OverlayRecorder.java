/*
 * Renderer for tests that copies each list passed to setOverlays into a list owned by the test.
 * Every other call is ignored, and lookups by point find nothing: null for a touch and an empty
 * list for an area.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.render.overlay.OverlayRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test renderer: records each full set of overlays it is given.
 */
class OverlayRecorder implements OverlayRenderer {

    /**
     * Owned by the caller, which reads its size and entries; this class only appends.
     */
    private final List<List<Overlay>> updates;

    OverlayRecorder(List<List<Overlay>> updates) {
        this.updates = updates;
    }

    @Override
    public void setOverlays(List<? extends Overlay> overlays) {
        // Copied so that a later change by the caller to its own list leaves the recorded update
        // as it was.
        updates.add(new ArrayList<Overlay>(overlays));
    }

    @Override
    public void addOverlay(Overlay overlay) {
    }

    @Override
    public void addAllOverlays(List<? extends Overlay> overlays) {
    }

    @Override
    public void removeOverlay(Overlay overlay) {
    }

    @Override
    public void removeAllOverlays(List<? extends Overlay> overlays) {
    }

    @Override
    public void clearOverlays() {
    }

    @Override
    public Overlay getOverlayTouchedAt(LatLng point, float opacityThreshold) {
        // No overlay is ever reported as touched.
        return null;
    }

    @Override
    public List<Overlay> getOverlaysAt(LatLng point, float opacityThreshold) {
        return Collections.emptyList();
    }

    @Override
    public void processUpdates() {
    }

    @Override
    public void initialize(PangeaConfig config) {
    }

    @Override
    public void update(LatLngBounds bounds, int zoom) {
    }

    @Override
    public void onZoomBegin() {
    }

    @Override
    public void onZoomEnd() {
    }

    @Override
    public void destroy() {
    }
}
