/*
 * Keeps one map marker for each location pin and redraws a pin whenever its look must change. pins
 * holds the device pin and the saved places; temporaryPins holds the push pins and the single
 * long-press pin. Every key starting with TEMP_PREFIX is drawn as temporary. setupPinsLayer links
 * the map layer that forwards taps and long presses here. draw needs both the map's symbol manager
 * and the delegate, and it marks as selected the pin whose key equals selectedId. To change a
 * pin's look, the code deletes its annotation and creates a new one, instead of editing it.
 */
package com.sybemex.forecastsdk.ui.maps.mapboxpins;

import android.content.Context;

import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;
import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.maps.BSMapLocation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The location pins of a map: one per saved place (keyed by its uuid), one for the device (key
 * "device") and temporary ones ("tempDevice…") for a long-pressed point or the points of an
 * opened alert ("push" pins). The selected pin is drawn larger; tapping a pin selects it and
 * opens the location's conditions.
 */
public class MapboxPinController {
    static final String DEVICE_KEY = "device";
    static final String TEMP_PREFIX = "tempDevice";
    /**
     * Both PUSH_PREFIX and PRESS_KEY start with TEMP_PREFIX, which is how draw gives them the
     * temporary pin image.
     */
    static final String PUSH_PREFIX = TEMP_PREFIX + "-push-";
    static final String PRESS_KEY = TEMP_PREFIX + "-press";

    public PinControllerDelegate delegate;

    private final Context context;
    /**
     * Insertion-ordered maps, so allPins lists saved places before temporary pins in the order
     * they were added.
     */
    private final Map<String, PlacePin> pins = new LinkedHashMap<>();
    private final Map<String, PlacePin> temporaryPins = new LinkedHashMap<>();
    private WeatherMapbox map;
    private PinsLayer pinsLayer;
    /**
     * Cleared by hideAllInfoWindows and removeAllPins; lastSelectedId keeps the last key so
     * showLastSelectedPinInfoWindow can restore it.
     */
    private String selectedId;
    private String lastSelectedId;
    private boolean infoWindowWasOpen = false;

    public MapboxPinController(Context context) {
        this.context = context;
    }

    /**
     * The map's pin layer: it hands marker taps and long presses to its controller.
     */
    public static class PinsLayer extends MapboxLayer {
        MapboxPinController controller;

        @Override
        public String getLayerId() {
            return "bs-location-pins";
        }

        @Override
        protected void onCreate(MapboxLayerOptions options) {
        }

        @Override
        protected void onDestroy() {
            // With the controller cleared, later taps and long presses return false, meaning not
            // handled.
            controller = null;
        }

        @Override
        protected boolean onSelectMarker(PointAnnotation marker) {
            return controller != null && controller.onMarkerTapped(marker);
        }

        @Override
        protected boolean onMapLongClick(Point point) {
            return controller != null && controller.onLongPress(point);
        }
    }

    public void setupPinsLayer(PinControllerDelegate host) {
        map = host.getMap();
        if (map == null) {
            return;
        }
        // When the map returns no layer, the controller stays unlinked and receives no tap or
        // long-press events.
        pinsLayer = map.addPinLayer(PinsLayer.class, new MapboxLayerOptions(MapboxLayerType.PointData, MapboxLayer.MAX_ZINDEX, 1f));
        if (pinsLayer != null) {
            pinsLayer.controller = this;
        }
    }

    public void destroy() {
        // Must run while map is still set: remove needs the symbol manager to delete markers.
        removeAllPins();
        if (pinsLayer != null) {
            pinsLayer.controller = null;
        }
        pinsLayer = null;
        map = null;
    }

    public void rebuildPins() {
        rebuildPins(false);
    }

    /**
     * Draws all pins again from the delegate's locations, keeping the temporary ones.
     *
     * @param selectSelected select the pin of the selected location id afterwards
     */
    public void rebuildPins(boolean selectSelected) {
        // Deletes the markers before clearing the map; clearing first would leave them on the map
        // with no reference.
        removeMarkers(pins);
        pins.clear();
        placeCurrentLocationPin();
        rebuildFavoritePlacePins();
        // Temporary pins are kept but given new markers, so their look matches the current
        // selection.
        for (PlacePin pin : temporaryPins.values()) {
            remove(pin);
            draw(pin);
        }
        // draw already uses the selected image for selectedId; this also updates lastSelectedId.
        if (selectSelected && selectedId != null) {
            setSelectedLocationPin(selectedId);
        }
    }

    public void rebuildFavoritePlacePins() {
        if (delegate == null) {
            return;
        }
        // Every pin except the device pin is deleted and rebuilt from the delegate's list, so
        // places that are gone lose their pins.
        List<String> stale = new ArrayList<>(pins.keySet());
        stale.remove(DEVICE_KEY);
        for (String id : stale) {
            remove(pins.remove(id));
        }
        for (BSMapLocation location : delegate.getLocationList()) {
            // The device location is skipped here because placeCurrentLocationPin gives it the
            // DEVICE_KEY pin.
            if (location.location != null && !location.location.isDeviceLocation()) {
                PlacePin pin = new PlacePin(location.location);
                pins.put(location.location.getUuid(), pin);
                draw(pin);
            }
        }
    }

    public void placeCurrentLocationPin() {
        // remove accepts null, so this also works when there is no device pin yet.
        remove(pins.remove(DEVICE_KEY));
        BSMapLocation device = delegate == null ? null : delegate.getDeviceLocation();
        // Without valid coordinates the device pin is simply left out.
        if (device != null && device.location != null && device.location.hasValidCoordinates()) {
            PlacePin pin = new PlacePin(device.location);
            pins.put(DEVICE_KEY, pin);
            draw(pin);
        }
    }

    public void removeAllPins() {
        removeMarkers(pins);
        removeMarkers(temporaryPins);
        pins.clear();
        temporaryPins.clear();
        // lastSelectedId is kept, but getPin finds nothing until the pins are built again.
        selectedId = null;
    }

    public PlacePin getPin(String id) {
        PlacePin pin = pins.get(id);
        return pin != null ? pin : temporaryPins.get(id);
    }

    public PlacePin getPin(PointAnnotation marker) {
        for (PlacePin pin : allPins()) {
            // Compares identity; pins never drawn have a null marker and can never match.
            if (pin.marker != null && pin.marker == marker) {
                return pin;
            }
        }
        return null;
    }

    public boolean hasCurrentLocationPin() {
        return pins.containsKey(DEVICE_KEY);
    }

    public boolean hasPushPin() {
        for (String id : temporaryPins.keySet()) {
            if (id.startsWith(PUSH_PREFIX)) {
                return true;
            }
        }
        return false;
    }

    public void hideAllInfoWindows() {
        String previous = selectedId;
        // Cleared before redraw, so the previous pin is drawn with the unselected image.
        selectedId = null;
        redraw(previous);
        if (map != null) {
            map.deselectMarkers();
        }
    }

    public void setSelectedLocationID(String id) {
        // Sets the selection without redrawing; the change shows at the pin's next draw.
        selectedId = id;
        lastSelectedId = id;
    }

    /**
     * Selects the pin with this key now: the previous selection is drawn small again.
     */
    public void setSelectedLocationPin(String id) {
        // The old key is captured first, then the selection changes, so redraw(previous) draws it
        // small and redraw(id) draws it large.
        String previous = selectedId;
        setSelectedLocationID(id);
        redraw(previous);
        redraw(id);
    }

    public void selectActiveLocationPin(boolean center) {
        BSMapLocation active = delegate == null ? null : delegate.getActiveLocation();
        if (active != null && active.location != null) {
            // Uses the same key mapping as keyOf.
            select(active.location.isDeviceLocation() ? DEVICE_KEY : active.location.getUuid(), center);
        }
    }

    public void selectCurrentLocationPin(boolean center) {
        select(DEVICE_KEY, center);
    }

    private void select(String key, boolean center) {
        PlacePin pin = getPin(key);
        // An unknown key leaves the current selection unchanged.
        if (pin == null) {
            return;
        }
        setSelectedLocationPin(key);
        if (center && delegate != null) {
            delegate.centerMapOnPin(pin);
        }
    }

    /**
     * Remembers (when the screen pauses) whether a pin was selected, for
     * showLastSelectedPinInfoWindow.
     */
    public void updateInfoWindowState() {
        infoWindowWasOpen = selectedId != null;
    }

    public void showLastSelectedPinInfoWindow() {
        // The pin must still exist, for example after a rebuild; otherwise nothing is selected.
        if (infoWindowWasOpen && lastSelectedId != null && getPin(lastSelectedId) != null) {
            setSelectedLocationPin(lastSelectedId);
        }
    }

    /**
     * A long-pressed place was saved under this uuid: its temporary pin goes and the saved
     * place's pin is selected.
     */
    public void rebuildInfoWindowAfterSaveLocation(String uuid) {
        // The press pin, if any, is removed even when the saved place has no pin yet.
        remove(temporaryPins.remove(PRESS_KEY));
        // The saved place is selected only if a rebuild has already added its pin.
        if (getPin(uuid) != null) {
            setSelectedLocationPin(uuid);
        }
    }

    public void updateTemporaryMarker(Point point, String title, boolean center, boolean select) {
        updateTemporaryMarkers(new LatLng[]{new LatLng(point.latitude(), point.longitude())}, title, center, select);
    }

    /**
     * Replaces the push pins with one per point.
     *
     * @param center centre the map on the first point
     * @param select select the first pin
     */
    public void updateTemporaryMarkers(LatLng[] points, String title, boolean center, boolean select) {
        List<String> old = new ArrayList<>();
        for (String id : temporaryPins.keySet()) {
            // Only push pins are replaced; a long-press pin stays.
            if (id.startsWith(PUSH_PREFIX)) {
                old.add(id);
            }
        }
        for (String id : old) {
            remove(temporaryPins.remove(id));
        }
        for (int i = 0; i < points.length; i++) {
            // Example: three points give keys "tempDevice-push-0", "-1" and "-2". The key is also
            // the model's first constructor argument, which keyOf reads back.
            String id = PUSH_PREFIX + i;
            PlacePin pin = new PlacePin(new BSLocationModel(id, title, points[i].latitude, points[i].longitude, null));
            temporaryPins.put(id, pin);
            draw(pin);
        }
        // An empty array only clears the old push pins; nothing is selected or centred.
        if (points.length > 0) {
            if (select) {
                setSelectedLocationPin(PUSH_PREFIX + 0);
            }
            if (center && delegate != null) {
                delegate.centerMapLocation(points[0].latitude, points[0].longitude);
            }
        }
    }

    boolean onMarkerTapped(PointAnnotation marker) {
        PlacePin pin = getPin(marker);
        // Taps are ignored while the map is lapsing, and then the layer reports the tap as not
        // handled.
        if (pin == null || delegate == null || delegate.isMapLapsing()) {
            return false;
        }
        setSelectedLocationPin(keyOf(pin));
        delegate.showLocationConditionsDialog(pin);
        return true;
    }

    /**
     * With long-press queries on, drops a temporary pin at the point and opens its conditions,
     * which offer to save it.
     */
    boolean onLongPress(Point point) {
        if (delegate == null || !delegate.shouldUseLongPressQuery()) {
            return false;
        }
        // Only one long-press pin exists at a time; the previous one is deleted first.
        remove(temporaryPins.remove(PRESS_KEY));
        // Example: a press at 41.87812, -87.6298 is named "41.878, -87.630". Locale.US keeps the
        // dot as the decimal separator.
        String name = String.format(Locale.US, "%.3f, %.3f", point.latitude(), point.longitude());
        PlacePin pin = new PlacePin(new BSLocationModel(PRESS_KEY, name, point.latitude(), point.longitude(), null));
        temporaryPins.put(PRESS_KEY, pin);
        // The pin is not drawn directly; redraw inside this call finds it, removes its null marker
        // (which does nothing) and draws it selected.
        setSelectedLocationPin(PRESS_KEY);
        delegate.showLocationConditionsDialog(pin);
        return true;
    }

    private String keyOf(PlacePin pin) {
        // Temporary pins rely on their model's uuid being their key.
        return pin.loc.isDeviceLocation() ? DEVICE_KEY : pin.loc.getUuid();
    }

    private List<PlacePin> allPins() {
        List<PlacePin> all = new ArrayList<>(pins.values());
        all.addAll(temporaryPins.values());
        return all;
    }

    private void redraw(String key) {
        PlacePin pin = key == null ? null : getPin(key);
        if (pin != null) {
            remove(pin);
            draw(pin);
        }
    }

    private PointAnnotationManager manager() {
        // Null before setupPinsLayer and after destroy, so draw and remove then skip the map.
        return map == null ? null : map.getSymbolManager();
    }

    private void draw(PlacePin pin) {
        PointAnnotationManager manager = manager();
        // An undrawn pin keeps a null marker, so it cannot be found by tap and does not need
        // deleting.
        if (manager == null || delegate == null) {
            return;
        }
        String key = keyOf(pin);
        // Example: "device" gives DEVICE, "tempDevice-press" gives TEMPORARY, and a saved place's
        // uuid gives FAVORITE.
        int kind = key.equals(DEVICE_KEY) ? PinFactory.DEVICE : key.startsWith(TEMP_PREFIX) ? PinFactory.TEMPORARY : PinFactory.FAVORITE;
        pin.marker = manager.create(new PointAnnotationOptions()
                .withPoint(Point.fromLngLat(pin.loc.getLongitude(), pin.loc.getLatitude()))
                .withIconImage(delegate.getPinFactory().pinImage(context, kind, key.equals(selectedId))));
    }

    private void remove(PlacePin pin) {
        PointAnnotationManager manager = manager();
        if (pin != null && pin.marker != null) {
            if (manager != null) {
                manager.delete(pin.marker);
            }
            // Cleared even without a manager, so a later draw always creates a new marker.
            pin.marker = null;
        }
    }

    private void removeMarkers(Map<String, PlacePin> from) {
        for (PlacePin pin : from.values()) {
            remove(pin);
        }
    }
}
