/*
 * Keeps the overlays in one list under a single lock and mirrors that list into one Mapbox GeoJSON
 * source once the map view delivers its map. Adding, removing and clearing overlays only edit the
 * list and mark it dirty. processUpdates rebuilds every point feature, tags each with its list
 * index and snapshots the list. A touch query asks Mapbox which of this layer's features are
 * rendered under the point, maps each back through its index into the snapshot, and keeps the ones
 * whose icon pixel is opaque enough. reset re-adds everything after a style change, and destroy
 * removes it and blocks a map that arrives later.
 */
package com.weather.pangea.mapbox.renderer.overlay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.functions.Function;
import com.mapbox.mapboxsdk.style.functions.stops.Stops;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.mapbox.LatLngConverter;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.render.overlay.OverlayRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Draws overlays through Mapbox's runtime styling: one GeoJSON source holding a point per overlay
 * and one symbol layer whose icon image is read from each point's properties (data-driven). Each
 * icon is added to the map's images once, through the {@link SymbolCache}. Changes are collected
 * and pushed to the source on {@link #processUpdates()}.
 */
public class MapboxRuntimeStyleOverlayRenderer implements OverlayRenderer {

    /**
     * Feature property keys: the symbol layer reads the image name from the first, and touch
     * queries read the list position from the second.
     */
    private static final String IMAGE_PROPERTY = "pangea-image";
    private static final String INDEX_PROPERTY = "pangea-index";

    /**
     * Every mutable field below is read and written only inside synchronized (lock), including in
     * the map-ready callback.
     */
    private final Object lock = new Object();
    private final MapView mapView;
    private final SymbolCache symbolCache = new SymbolCache();
    /**
     * A random suffix gives each renderer its own source and layer ids, so several renderers can
     * share one map.
     */
    private final String sourceId = "pangea-overlays-" + UUID.randomUUID();
    private final String layerId = sourceId + "-symbols";
    private final List<Overlay> overlays = new ArrayList<>();
    /**
     * The overlays as last pushed to the source; a point's index property refers into this list.
     */
    private List<Overlay> drawnOverlays = Collections.emptyList();
    /**
     * Set by any change to the list or by a new source; processUpdates skips the rebuild while it
     * is false.
     */
    private boolean dirty;
    private boolean visible = true;
    /**
     * Once true, a map that arrives later is ignored rather than given a new source and layer.
     */
    private boolean destroyed;
    @Nullable
    private MapboxMap map;
    @Nullable
    private GeoJsonSource source;
    @Nullable
    private SymbolLayer symbolLayer;

    /**
     * Package-private; callers outside the package create one through createDataDriven.
     */
    MapboxRuntimeStyleOverlayRenderer(MapView mapView) {
        this.mapView = Preconditions.checkNotNull(mapView, "mapView cannot be null");
    }

    /**
     * @return a renderer that draws on the map of the view once it is ready
     */
    public static OverlayRenderer createDataDriven(MapView mapView) {
        return new MapboxRuntimeStyleOverlayRenderer(mapView);
    }

    @Override
    public void initialize(PangeaConfig config) {
        mapView.getMapAsync(mapboxMap -> {
            synchronized (lock) {
                // destroy may run before the map is ready; without this check a source and layer
                // would be added to the map after destroy.
                if (destroyed) {
                    return;
                }
                map = mapboxMap;
                addToMap(mapboxMap);
            }
            // Runs after the lock is released; because addToMap set dirty, overlays added before
            // the map was ready are pushed now.
            processUpdates();
        });
    }

    private void addToMap(MapboxMap mapboxMap) {
        source = new GeoJsonSource(sourceId);
        // The identity stops use each feature's image property as the icon name. Overlap and
        // ignore-placement are on so that no icon is hidden for colliding with another. Visibility
        // is read from the current flag, so a hide() before the map arrived still holds.
        symbolLayer = new SymbolLayer(layerId, sourceId).withProperties(
                PropertyFactory.iconImage(Function.property(IMAGE_PROPERTY, Stops.<String>identity())),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.visibility(visible ? Property.VISIBLE : Property.NONE));
        mapboxMap.addSource(source);
        mapboxMap.addLayer(symbolLayer);
        // The new source starts empty, so the next processUpdates has to fill it even when the
        // list has not changed.
        dirty = true;
    }

    @Override
    public void setOverlays(List<? extends Overlay> newOverlays) {
        // The null check runs before the lock is taken, so a null list changes nothing.
        Preconditions.checkNotNull(newOverlays, "overlays cannot be null");
        synchronized (lock) {
            overlays.clear();
            overlays.addAll(newOverlays);
            dirty = true;
        }
    }

    @Override
    public void addOverlay(Overlay overlay) {
        Preconditions.checkNotNull(overlay, "overlay cannot be null");
        synchronized (lock) {
            overlays.add(overlay);
            dirty = true;
        }
    }

    @Override
    public void addAllOverlays(List<? extends Overlay> newOverlays) {
        Preconditions.checkNotNull(newOverlays, "overlays cannot be null");
        synchronized (lock) {
            overlays.addAll(newOverlays);
            dirty = true;
        }
    }

    @Override
    public void removeOverlay(Overlay overlay) {
        synchronized (lock) {
            // The |= keeps any change that is already pending, and removing an overlay that is not
            // in the list adds no new push.
            dirty |= overlays.remove(overlay);
        }
    }

    @Override
    public void removeAllOverlays(List<? extends Overlay> oldOverlays) {
        Preconditions.checkNotNull(oldOverlays, "overlays cannot be null");
        synchronized (lock) {
            dirty |= overlays.removeAll(oldOverlays);
        }
    }

    @Override
    public void clearOverlays() {
        synchronized (lock) {
            overlays.clear();
            dirty = true;
        }
    }

    @Override
    public void processUpdates() {
        synchronized (lock) {
            // Changes made before the map and source exist stay pending; dirty is still true when
            // the map arrives.
            if (map == null || source == null || !dirty) {
                return;
            }
            List<Feature> features = new ArrayList<>(overlays.size());
            for (int i = 0; i < overlays.size(); i++) {
                Overlay overlay = overlays.get(i);
                LatLng position = overlay.getPosition();
                Feature feature = Feature.fromGeometry(Point.fromCoordinates(
                        Position.fromCoordinates(position.getLongitude(), position.getLatitude())));
                feature.addStringProperty(IMAGE_PROPERTY, symbolCache.getImage(overlay.getIcon(), map));
                // The index is the overlay's position in the list at push time, and getOverlaysAt
                // uses it to find the overlay again.
                feature.addNumberProperty(INDEX_PROPERTY, i);
                features.add(feature);
            }
            source.setGeoJson(FeatureCollection.fromFeatures(features));
            // A copy, so that later edits to overlays do not shift the indices of the features
            // still on screen until the next push.
            drawnOverlays = new ArrayList<>(overlays);
            dirty = false;
        }
    }

    @CheckForNull
    @Override
    public Overlay getOverlayTouchedAt(LatLng point, float opacityThreshold) {
        List<Overlay> touched = getOverlaysAt(point, opacityThreshold);
        // The first overlay getOverlaysAt returns counts as the touched one.
        return touched.isEmpty() ? null : touched.get(0);
    }

    @Override
    public List<Overlay> getOverlaysAt(LatLng point, float opacityThreshold) {
        synchronized (lock) {
            // A hidden renderer, or one whose map has not arrived, reports no overlays.
            if (map == null || !visible) {
                return Collections.emptyList();
            }
            PointF screenPoint = map.getProjection().toScreenLocation(LatLngConverter.convertToMapbox(point));
            List<Overlay> found = new ArrayList<>();
            for (Feature feature : map.queryRenderedFeatures(screenPoint, layerId)) {
                Number index = feature.getNumberProperty(INDEX_PROPERTY);
                // Indices that are missing or outside the snapshot are skipped instead of
                // throwing.
                if (index == null || index.intValue() < 0 || index.intValue() >= drawnOverlays.size()) {
                    continue;
                }
                Overlay overlay = drawnOverlays.get(index.intValue());
                // A hit on the icon's box only counts when the icon's own pixel under the touch is
                // opaque enough.
                if (isOpaqueAt(overlay, screenPoint, opacityThreshold, map)) {
                    found.add(overlay);
                }
            }
            return found;
        }
    }

    /**
     * Reads the icon's pixel under the screen point; the icon is drawn centered on its position.
     */
    private static boolean isOpaqueAt(Overlay overlay, PointF screenPoint, float opacityThreshold, MapboxMap mapboxMap) {
        Bitmap image = overlay.getIcon().render();
        PointF center = mapboxMap.getProjection().toScreenLocation(LatLngConverter.convertToMapbox(overlay.getPosition()));
        // Example: a touch at screen point (105, 52), an icon center at (100, 50) and a 20x10 icon
        // give pixel x = round(5 + 10) = 15 and y = round(2 + 5) = 7, which lies inside the image.
        int x = Math.round(screenPoint.x - center.x + image.getWidth() / 2f);
        int y = Math.round(screenPoint.y - center.y + image.getHeight() / 2f);
        if (x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight()) {
            return false;
        }
        // Color.alpha gives 0 to 255, which is scaled to 0 to 1; an alpha of 128 gives about
        // 0.502, which passes a threshold of 0.5.
        return Color.alpha(image.getPixel(x, y)) / 255f >= opacityThreshold;
    }

    @Override
    public void update(LatLngBounds bounds, int zoom) {
        // The symbol layer follows the camera by itself.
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
        setVisible(true);
    }

    @Override
    public void hide() {
        setVisible(false);
    }

    private void setVisible(boolean visible) {
        synchronized (lock) {
            this.visible = visible;
            // Before the map is ready there is no layer; the flag is stored and applied when
            // addToMap creates the layer.
            if (symbolLayer != null) {
                symbolLayer.setProperties(PropertyFactory.visibility(visible ? Property.VISIBLE : Property.NONE));
            }
        }
    }

    @Override
    public boolean isVisible() {
        synchronized (lock) {
            return visible;
        }
    }

    /**
     * Adds the source, layer and icons again, e.g. after the map's style was replaced.
     */
    @Override
    public void reset() {
        synchronized (lock) {
            if (map == null) {
                return;
            }
            // The cache is reset so icons are registered again with the new style; addToMap then
            // creates a new source and layer under the same ids.
            symbolCache.reset();
            addToMap(map);
        }
        // Outside the lock, as in initialize; the dirty flag that addToMap set makes this push the
        // current list.
        processUpdates();
    }

    @Override
    public void destroy() {
        synchronized (lock) {
            // Only a renderer that was attached to a map has a layer, a source and icons to
            // remove.
            if (map != null) {
                map.removeLayer(layerId);
                map.removeSource(sourceId);
                symbolCache.destroy();
            }
            // Set even when the map never arrived, so a later map-ready callback does nothing.
            destroyed = true;
            map = null;
            source = null;
            symbolLayer = null;
        }
    }
}
