package com.weather.pangea.mapbox.renderer.image;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.render.image.GeoImageRenderer;

import javax.annotation.Nullable;

/**
 * The geo image renderer for a Mapbox map. It follows the map's zoom and reports itself visible
 * only when shown and within its zoom range.
 */
public class MapboxGeoImageRenderer extends GeoImageRenderer {

    private final MapView mapView;
    @Nullable
    private volatile MapboxMap map;
    private volatile boolean shown = true;
    private volatile int zoom;

    public MapboxGeoImageRenderer(MapView mapView) {
        this.mapView = Preconditions.checkNotNull(mapView, "mapView cannot be null");
    }

    @Override
    public void initialize(PangeaConfig config) {
        // The map arrives asynchronously.
        mapView.getMapAsync(mapboxMap -> map = mapboxMap);
    }

    @Override
    public void update(LatLngBounds bounds, int zoom) {
        this.zoom = zoom;
    }

    @Override
    public void onZoomBegin() {
        // Nothing to do
    }

    @Override
    public void onZoomEnd() {
        // Nothing to do
    }

    @Override
    public void show() {
        shown = true;
    }

    @Override
    public void hide() {
        shown = false;
    }

    @Override
    public boolean isVisible() {
        return shown && map != null && isZoomInRange(zoom);
    }

    @Override
    public void destroy() {
        map = null;
    }
}
