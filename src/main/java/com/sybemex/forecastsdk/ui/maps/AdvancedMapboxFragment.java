/*
 * Map screen logic that adds location pins, legends, saved camera position and alert-driven
 * centering on top of SimpleMapboxFragment, and also serves as the PinControllerDelegate that
 * feeds locations and map state to MapboxPinController. onCreate builds the pin controller, the
 * location controller and the preferences store. onResume refreshes location data, rebuilds pins
 * and restores the saved camera once the map has loaded, then registers listeners on the singleton
 * managers. onPause removes those same listener instances and saves the camera. When the map loads
 * or updates, the pin layer is rebuilt and the camera is recentered, with alert locations taking
 * priority over a requested location, which takes priority over the selected location.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Mapbox.MapboxUtilK;
import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.bradanor.velocityweather.Mapbox.WeatherMapboxFragment;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBar;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBarView;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManagerListener;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManagerListener;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.BaronForecastListener;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;
import com.sybemex.forecastsdk.ui.maps.mapboxpins.MapboxPinController;
import com.sybemex.forecastsdk.ui.maps.mapboxpins.PinControllerDelegate;
import com.sybemex.forecastsdk.ui.maps.mapboxpins.PinFactory;
import com.sybemex.forecastsdk.ui.maps.mapboxpins.PlacePin;
import com.sybemex.forecastsdk.ui.maps.mapboxpins.interfaces.PinFactoryInterface;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.utils.Util;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraState;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Subclasses provide the product and location labels through the three abstract methods; the rest
 * of the map behaviour comes from this class, while the delegate overrides answer the pin
 * controller's queries from mapLocationController and mapController.
 */
public abstract class AdvancedMapboxFragment extends SimpleMapboxFragment implements PinControllerDelegate {

    /**
     * Each listener field is filled lazily by its getter, so onPause passes the exact object that
     * onResume registered.
     */
    private BSFavLocManagerListener locManagerListener;
    private BSActiveLocationManagerListener activeListener;
    private BaronForecastListener forecastListener;
    private BSDeviceManagerListener deviceManagerListener;

    protected LegendsBar mLegendsBar;
    protected LegendsBarView legendsBarView;
    /**
     * Replaced with a new instance on every mapUpdated, so code should read this field each time
     * and not keep a reference to it.
     */
    protected MapboxPinController pinController = null;
    /**
     * Holds the current and favorite location data that pins, centering and the delegate getters
     * read. It is refreshed in onResume and after the conditions dialog reports a state change.
     */
    protected BSMapLocationController mapLocationController = null;

    private int numberOfSavedLocations;
    private Util.ProgressBarManager progressBar;
    /**
     * When true, the next onResume opens the info window of the active location pin, or of the
     * current-location pin if there is no active location, and then resets the flag.
     */
    private boolean showInfoWindowOnResume = false;
    /**
     * Set after the camera is centered on alert locations, so centerMapOnStoredPrefs does not move
     * it back to the saved position. It is cleared in onPause and onDestroyView.
     */
    private boolean centeredMapOnAlertLocations = false;

    /**
     * "MapsConfiguration" preferences: latitude and longitude are stored as int microdegrees and
     * zoom as a float, all written in onPause.
     */
    protected SharedPreferences sharedPrefs;

    private final SimpleDateFormat shortFormat = new SimpleDateFormat("h:mm aa", Locale.US);
    private static final String TAG = "BaronWx:Mapbox";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pinController = new MapboxPinController(getContext());
        // Set the delegate before anything else uses the controller, so pin callbacks reach this
        // fragment.
        pinController.delegate = this;

        progressBar = new Util.ProgressBarManager();
        mapLocationController = new BSMapLocationController();

        // A fragment is attached to its activity by the time onCreate runs, so getActivity() is
        // used here without a null check.
        sharedPrefs = getActivity().getSharedPreferences("MapsConfiguration", Context.MODE_PRIVATE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Remove listeners for FavLocs, Device Location and ActiveLocation
        BSFavLocManager.getInstance().removeLocationChangeListener(getLocManagerListener());
        // These removals mirror the registrations in onResume. They use the cached listener
        // objects, so the same instances are removed.
        BSDeviceManager.getInstance().removeDeviceChangeListener(getDeviceManagerListener());
        BSActiveLocationManager.getInstance().removeLocationChangeListener(getActiveLocListener());

        // Notify BaronForecast to stop notifying listeners
        BaronForecast.getInstance().removeUpdateListener(getForecastListener());

        // Store map data for viewing on restart
        if (mapController.getMap() != null) {
            CameraState camPos = mapController.getMap().getCameraState();
            if (camPos != null) {
                // Log line only. The values saved below use a coarser encoding.
                String desc = String.format(Locale.US, "Camera position %1$.6f %2$.6f (%3$.1f)", camPos.getCenter().latitude(), camPos.getCenter().longitude(), camPos.getZoom());
                Logger.iLog(TAG, desc, getContext());

                SharedPreferences.Editor sharedPreference = sharedPrefs.edit();
                // Degrees are scaled to microdegrees and truncated toward zero, e.g. 40.1234567
                // becomes 40123456. Longitude at most 180 gives 180000000, which stays well within
                // int range.
                sharedPreference.putInt("latitude", (int) (camPos.getCenter().latitude() * 1E6));
                sharedPreference.putInt("longitude", (int) (camPos.getCenter().longitude() * 1E6));
                sharedPreference.putFloat("zoom", (float) camPos.getZoom());
                // apply() writes in the background, so the save does not delay the pause.
                sharedPreference.apply();
            }
        }

        pinController.updateInfoWindowState();

        progressBar.deactivate(this);
        // Dropping the alert state here means a later resume centers on the stored camera instead
        // of the old alert.
        centeredMapOnAlertLocations = false;
        BaronForecast.getInstance().clearAlertLocations();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh the location data
        if (dataSource != null) {
            // Location data comes from the dataSource when one is set, and from the managers
            // otherwise, matching the choice made when the conditions dialog closes.
            mapLocationController.refreshForDataSource(dataSource);
        } else {
            mapLocationController.refreshWithoutDataSource();
        }

        // Only touch pins and camera once the map has loaded
        if (mapController.weatherMapLoaded){
            if (mapController.shouldShowLocationPins()) {
                pinController.rebuildPins(false);
                pinController.showLastSelectedPinInfoWindow();
            }else{
                pinController.removeAllPins();
            }
            // The camera is restored only after pins are rebuilt, and only when the map is loaded;
            // otherwise init handles it.
            centerMapOnStoredPrefs();
        }

        // Register listeners for FavLocs, Device Location and ActiveLocation
        BSFavLocManager.getInstance().addLocationChangeListener(getLocManagerListener());
        BSDeviceManager.getInstance().addDeviceChangeListener(getDeviceManagerListener());
        BSActiveLocationManager.getInstance().addLocationChangeListener(getActiveLocListener());

        // Notify BaronForecast to notify listener
        BaronForecast.getInstance().addUpdateListener(getForecastListener());

        // updateProgressBar always hides the bar, so it starts hidden when activated.
        updateProgressBar();
        progressBar.activate(this);

        if (showInfoWindowOnResume) {
            if (mapLocationController.hasActiveLocation()) {
                // An active location wins over the device's current location when choosing which
                // pin's info window to open.
                pinController.selectActiveLocationPin(true);
            } else {
                pinController.selectCurrentLocationPin(true);
            }

            showInfoWindowOnResume = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Remove pins and locations data
        centeredMapOnAlertLocations = false;
        // Pins are torn down before the location data they were built from is cleared.
        pinController.destroy();
        mapLocationController.clearAllLocations(true);
    }

    // Handle Intents sent
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 comes from showMapLayersActivity and needs the returned intent for the
        // new settings. Code 102 comes from showPlacesChooser and reads no intent data, only the
        // newly selected location.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            mapController.updateSettingsWithIntent(data);
            mapController.updateMapForSettings(false);
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            BSLocationModel loc;
            if(dataSource != null){
                loc = dataSource.getSelectedLocation();
            } else {
                loc = BSActiveLocationManager.getInstance().getSelectedLocation();
            }

            if (loc != null) {
                // Marking the selected ID first lets the rebuilt pins and the centering below find
                // the chosen location.
                pinController.setSelectedLocationID(loc.getUuid());
            }

            // Rebuild pins only if they should be shown
            if (mapController.shouldShowLocationPins()) {
                pinController.rebuildPins(true);
            }
            // The selection made in the chooser is used for centering here and then cleared inside
            // centerMapOnSelectedLocation.
            centerMapOnSelectedLocation(true);
        }
    }

    @Override
    public void mapLoaded() {
        // The pin layer must exist before rebuildPins adds pins to it, which is why setup runs
        // unconditionally here.
        pinController.setupPinsLayer(this);
        if (mapController.shouldShowLocationPins()) {
            pinController.rebuildPins();
        }

        updateProductIndicators();

        // center map
        centerMapOnSelectedLocation(true);
    }

    @Override
    public void mapUpdated(){
        onMapUpdated();
    }

    protected void onMapUpdated() {
        WeatherMapbox map = mapController.getMap();
        // The camera is captured before the pin controller is replaced, so the view can be put
        // back afterwards.
        CameraState cameraPosition = map.getCameraState();

        // Rebuild the pin layer
        pinController.destroy();
        // A new controller replaces the destroyed one and must get its delegate and pin layer
        // again before rebuilding pins.
        pinController = new MapboxPinController(getContext());
        pinController.delegate = this;
        pinController.setupPinsLayer(this);
        if (mapController.shouldShowLocationPins()) {
            pinController.rebuildPins();
        }

        // Force the map into the same position on the next UI cycle.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // By the time the posted runnable runs, the controller or map may be gone, hence the
            // null checks before moving the camera.
            if (mapController != null && mapController.getMap() != null){
                mapController.getMap().moveCamera(MapboxUtilK.INSTANCE.toCameraOptions(cameraPosition));
            }
        });
    }

    /**
     * A nonzero resource ID counts as having a legend and switches the bottom padding to the
     * legend-sized value.
     */
    protected void setLegendImage(int resourceId) {
        adjustZoomControlsToLegend(resourceId != 0);
    }

    /**
     * Shows the product label; the frame counts give the steps backward and forward the subclass
     * can display.
     */
    protected abstract void setProductText(String msg, int framesBack, int framesForward);

    protected abstract void setSecondaryProductText(String msg);

    /**
     * Called from init when the child map fragment is a WeatherMapboxFragment.
     */
    protected abstract void updateLocationName();

    @Override
    public void legendLoaded() {
        super.legendLoaded();
    }

    @Override
    public void centerMapOnCurrentLocation() {
        // Picks the location to center on. First is the current location held by
        // mapLocationController; if there is none, the device location is used, but only if the
        // user enabled it. Without either location or without a map, nothing moves.
        FragmentActivity parent = getActivity();
        Logger.dLog(TAG, "Attempting center map on current location", getContext());
        if (parent != null) {
            BSLocationModel activeLoc = null;

            // Location has been set
            BSMapLocation clientLocation = mapLocationController.getCurrentLocation();
            if (clientLocation != null) {
                activeLoc = clientLocation.location;
            }

            // Get the user's actual location if possible
            if (activeLoc == null) {
                BSDeviceLocationModel deviceLoc = BSDeviceManager.getInstance().getDeviceLocation(true, false, true);
                if (deviceLoc != null) {
                    // A device location the user has not enabled counts as no location.
                    activeLoc = deviceLoc.getUserEnabled() ? deviceLoc: null;
                }
            }

            if (mapController.isMapAvailable() && activeLoc != null) {
                // A location without valid coordinates falls back to a wide zoom-3 view at 39.82,
                // -98.57.
                if (activeLoc != null && activeLoc.hasValidCoordinates()) {
                    mapController.panToLocation(true, activeLoc.getLatitude(), activeLoc.getLongitude(), 9);
                } else {
                    // Set location to central US
                    mapController.panToLocation(true, 39.82, -98.57, 3);
                }
            }
        }
    }

    /**
     * Three one-shot requests in priority order: alert locations from BaronForecast, then
     * BaronForecast.centerMapOnLocation, then the selected map location when no push pin exists.
     * Each branch clears its request and the selection, so the same centering is not applied
     * again. The animated argument is not read here.
     */
    private void centerMapOnSelectedLocation(boolean animated) {
        // Check to see if map is initialized
        if (!mapController.isMapAvailable()) {
            return;
        }

        // Want to initialize the location.
        BSMapLocation mapLocation = mapLocationController.getSelectedLocation();
        if (BaronForecast.getInstance().getAlertLocations() != null && BaronForecast.getInstance().getAlertLocations().length > 0) {
            // With several alert points the camera centers on their bounding box, e.g. (30,-100)
            // and (40,-90) give a center of (35,-95), always at zoom 9 whatever the spread.
            if (BaronForecast.getInstance().getAlertLocations().length > 1) {
                // check for boundaries
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latLng : BaronForecast.getInstance().getAlertLocations()) {
                    builder.include(latLng);
                }
                LatLngBounds bounds = builder.build();
                mapController.panToLocation(true, bounds.getCenter().latitude, bounds.getCenter().longitude, 9);
            } else {
                mapController.panToLocation(true, BaronForecast.getInstance().getAlertLocations()[0].latitude, BaronForecast.getInstance().getAlertLocations()[0].longitude, 9);
            }
            mapLocationController.clearSelectedLocation();
            BSActiveLocationManager.getInstance().clearSelected();
            // This flag stops centerMapOnStoredPrefs from overriding the alert view until the next
            // pause or view destruction.
            centeredMapOnAlertLocations = true;
            BaronForecast.getInstance().clearAlertLocation();
        } else if (BaronForecast.getInstance().centerMapOnLocation != null) {
            BSLocationModel centerMapOnLocation = BaronForecast.getInstance().centerMapOnLocation;

            // Invalid location -- nothing to center on
            if (centerMapOnLocation.getUuid().length() == 0) {
                return;
            }

            PlacePin pin;
            if (centerMapOnLocation.isDeviceLocation()) {
                // The device location's pin is keyed as "device"; every other pin is keyed by its
                // location UUID.
                pin = pinController.getPin("device");
            } else {
                pin = pinController.getPin(centerMapOnLocation.getUuid());
            }
            if (pin != null && pin.marker != null) {
                // Get the marker and lat/lon
                BSLocationModel loc = pin.loc;
                // Coordinates of exactly 0,0 are treated as unset, so no pan happens for them.
                if (loc != null && loc != null && (loc.getLatitude() != 0.0 || loc.getLongitude() != 0.0)) {
                    mapController.panToLocation(true, loc.getLatitude(), loc.getLongitude(), 9);
                }
            }
            mapLocationController.clearSelectedLocation();
            BSActiveLocationManager.getInstance().clearSelected();

            // Cleared so the request is consumed only once.
            BaronForecast.getInstance().centerMapOnLocation = null;
        } else if (mapLocation != null && !pinController.hasPushPin()) {
            BSLocationModel loc = mapLocation.location;
            // Invalid location -- nothing to center on
            if (loc == null || loc.getUuid().length() == 0) {
                return;
            }

            PlacePin pin;
            if (loc.isDeviceLocation()) {
                pin = pinController.getPin("device");
            } else {
                pin = pinController.getPin(loc.getUuid());
            }
            if (pin != null && pin.marker != null) {
                // Get the marker and lat/lon
                BSLocationModel loci = pin.loc;
                if (loci != null && loci != null && (loci.getLatitude() != 0.0 || loci.getLongitude() != 0.0)) {
                    mapController.panToLocation(true, loci.getLatitude(), loci.getLongitude(), 9, true);
                }
            }

            // reset selected location data
            mapLocationController.clearSelectedLocation();
            BSActiveLocationManager.getInstance().clearSelected();
            // The selection is also cleared at its source, the dataSource or the active location
            // manager, so it is not reapplied on the next refresh.
            if (dataSource != null) {
                dataSource.clearSelectedLocation();
            } else {
                BSActiveLocationManager.getInstance().clearSelected();
            }
        }
    }

    @Override
    public void init() {
        super.init();

        // The location name and zero legend padding are applied only when the child map fragment
        // is a WeatherMapboxFragment.
        if(getChildFragmentManager().findFragmentById(R.id.weather_mapbox_fragment) instanceof WeatherMapboxFragment){
            updateLocationName();
            adjustZoomControlsToLegend(false);
        }

        // Runs on every init, so the saved camera from the previous onPause is restored, or the
        // current location is used if none was saved.
        centerMapOnStoredPrefs();
    }

    private void centerMapOnStoredPrefs() {
        // No saved latitude means no earlier onPause has saved a camera, so the map centers on the
        // current location instead.
        if (!sharedPrefs.contains("latitude")) {
            centerMapOnCurrentLocation();
            return;
        }

        // Override for centering map on alert locations
        if (centeredMapOnAlertLocations) {
            return;
        }

        // Set map location data
        double latitude = sharedPrefs.getInt("latitude", 40000000);
        latitude = latitude * 1e-6;
        double longitude = sharedPrefs.getInt("longitude", -95000000);
        longitude = longitude * 1e-6;

        float defaultZoom = 3;
        float zoom = sharedPrefs.getFloat("zoom", defaultZoom);
        if (mapController.isMapAvailable()){
            // Point.fromLngLat takes longitude first, the opposite of the lat/lon order used
            // elsewhere in this class.
            mapController.getMap().moveCamera(Point.fromLngLat(longitude, latitude), zoom);
        }
    }

    private void adjustZoomControlsToLegend(boolean bHasLegend) {
        // A bottom padding of zero disables legend-based padding entirely, so extraPadding is not
        // updated in that case.
        if (mapPaddingBottom != 0){
            extraPadding = bHasLegend;
            int padding = extraPadding ? mapPaddingWithLegend : mapPaddingBottom;
            mapController.setMapPadding(0, mapPaddingTop, 0, padding);
        }
    }

    @Override
    protected void checkPlaces() {
        // Marks the selected pin, places temporary markers for any pending alert location and then
        // consumes it, rebuilds favorite pins, and removes all pins if they should be hidden. An
        // alert array gets markers only; a single alert point also pans the camera.
        BSMapLocation selectedLoc = mapLocationController.getSelectedLocation();
        if (selectedLoc != null && selectedLoc.location != null) {
            pinController.setSelectedLocationPin(selectedLoc.location.getUuid());
        }

        if (BaronForecast.getInstance().isAlertLocationSet() && mapController.isMapAvailable()) {
            if (BaronForecast.getInstance().getAlertLocations() != null) {
                pinController.updateTemporaryMarkers(BaronForecast.getInstance().getAlertLocations(), "Alerted location", true, false);
                BaronForecast.getInstance().clearAlertLocation();
            } else {
                // Single alert coordinates are handled separately from the array case, again with
                // longitude first.
                Point alertedPoint = Point.fromLngLat(BaronForecast.getInstance().getAlertLon(), BaronForecast.getInstance().getAlertLat());
                pinController.updateTemporaryMarker(alertedPoint,"Alerted location", false, false);
                mapController.panToLocation(false, BaronForecast.getInstance().getAlertLat(), BaronForecast.getInstance().getAlertLon());
                BaronForecast.getInstance().clearAlertLocation();
            }
        }

        if (mapController.isMapAvailable()) {
            pinController.rebuildFavoritePlacePins();
            if (!mapController.shouldShowLocationPins()) {
                pinController.removeAllPins();
            }

            // Auto-pan runs only after pins are updated and only when the map is available.
            checkMapAutoPan();
        }
    }

    /**
     * Maps a tapped annotation back to its PlacePin through the pin controller.
     */
    public PlacePin getPinForMarker(PointAnnotation marker) {
        return pinController.getPin(marker);
    }

    protected void showPlacesChooser() {
        Intent intent;
        intent = new Intent(getActivity(), BSLocationsActivity.class);

        // The result comes back in onActivityResult as request code 102.
        startActivityForResult(intent, 102);
    }

    public void updateProgressBar() {
        progressBar.setVisible(this, false);
    }

    public void showMapLayersActivity(int active) {
        // The settings bundle from mapController carries the requested tab, and the map layers
        // screen opens with request code 101.
        Bundle args = mapController.buildBundleForMapLayersActivity();
        args.putInt("requestedTab", active);
        showMapLayersActivity(args);
    }

    protected void showMapLayersActivity(Bundle args) {
        Intent intent = new Intent(getActivity(), MapLayerSelectionV2.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, 101);
    }

    // Legend functions
    protected void loadLegend(String product) {
        // Existing legends are removed first, so at most one product legend is shown at a time.
        mLegendsBar.removeLegends();

        if (mapController.shouldShowLegend()) {
            showLegendsBar();

            // Show legend for all non-styled maps / legacy products
            MapProductEntry prod = mapController.getDisplayedProduct();
            // Products whose code is in this list get no legend bar; every other displayed product
            // gets one, and no displayed product hides the bar.
            List<String> mapboxStylemaps = Arrays.asList("alert-all", "alert-marine", "alert-poly", "alert-all-poly", "SA3-0x0301-0", "C09-0x0316-0", "C39-0x0304-0");

            if (prod != null && !mapboxStylemaps.contains(prod.code)) {
                // Load  legend for legacy products
                mLegendsBar.addLegend(prod.displayName, prod.code, prod.config);
            } else {
                hideLegendsBar();
            }
        } else {
            hideLegendsBar();
        }
    }

    public void showLegendsBar() {
        if (legendsBarView == null) {
            return;
        }

        // The view is only made visible when it is hidden and legends are allowed, but
        // mapController.showLegend is called either way.
        if (!isLegendsBarVisible() && mapController.shouldShowLegend()) {
            legendsBarView.setVisibility(View.VISIBLE);
        }
        mapController.showLegend();
    }

    public void hideLegendsBar() {
        if (legendsBarView == null) {
            return;
        }

        // INVISIBLE keeps the bar's layout space, unlike GONE.
        legendsBarView.setVisibility(View.INVISIBLE);
        mapController.hideLegend();
    }

    public boolean isLegendsBarVisible() {
        // With no view bound, the bar counts as not visible.
        if (legendsBarView == null) {
            return false;
        } else {
            return legendsBarView.getVisibility() == View.VISIBLE;
        }
    }

    // Listener for products
    private BaronForecastListener getForecastListener() {
        if (forecastListener == null) {
            forecastListener = new BaronForecastListener() {
                @Override
                public void unitsUpdated() {
                    // A change of units makes the product indicators redraw.
                    AdvancedMapboxFragment.this.updateProductIndicators();
                }
            };
        }

        return forecastListener;
    }

    //Listener for locations
    private BSFavLocManagerListener getLocManagerListener() {
        if (locManagerListener == null) {
            locManagerListener = new BSFavLocManagerListener() {
                @Override
                public void locationDeleted(String locationID) {
                    // update the markers
                    AdvancedMapboxFragment.this.onResume();
                }

                @Override
                public void alertTappedForLocation(BSLocationModel bsLocationModel) {

                }

                @Override
                public void currentLocationAdded() {

                }

                @Override
                public void locationAdded(BSLocationModel bsLocationModel) {

                }

                @Override
                public void locationDisabled(BSLocationModel bsLocationModel) {

                }

                @Override
                public void locationEnabled(BSLocationModel bsLocationModel) {

                }

                public void locationsLoaded(BSLocationModel bsLocationModel) {

                }

                @Override
                public void locationsRearranged() {

                }
            };
        }

        return locManagerListener;
    }

    //Listener for active location
    private BSActiveLocationManagerListener getActiveLocListener() {
        if (activeListener == null) {
            activeListener = new BSActiveLocationManagerListener() {
                @Override
                public void activeLocationChanged(BSLocationModel activeLocation) {
                    // update the markers
                    checkPlaces();
                }

                @Override
                public void selectedLocationChanged(BSLocationModel md) {
                }
            };
        }

        return activeListener;
    }

    //Listener for device manager
    private BSDeviceManagerListener getDeviceManagerListener() {
        if (deviceManagerListener == null) {
            deviceManagerListener = new BSDeviceManagerListener() {
                @Override
                public void currentLocationGeocoded(BSDeviceLocationModel deviceLocationModel, double accuracy) {
                    // Place the current location pin if missing or the location moved far enough
                    if ((!pinController.hasCurrentLocationPin() || accuracy > 500) && mapController.shouldShowLocationPins()) {
                        pinController.placeCurrentLocationPin();
                    }
                }
            };
        }

        return deviceManagerListener;
    }

    protected boolean isLapsing(){
        // This base class never reports lapsing; subclasses override this, and isMapLapsing
        // forwards to it.
        return false;
    }

    @Override
    protected boolean isSimple() {
        return false;
    }

    protected void toggleLapse(){
        // Info windows are hidden only when toggleLapse returns true.
        if(mapController.toggleLapse()) {
            pinController.hideAllInfoWindows();
        }
    }

    @Override
    public WeatherMapbox getMap() {
        // Reads the controller's map field directly rather than going through
        // mapController.getMap().
        return mapController.map;
    }

    @Override
    public boolean isMapLoaded() {
        return mapController.isMapAvailable();
    }

    @Override
    public boolean isMapLapsing() {
        return isLapsing();
    }

    @Override
    public BSMapLocation getLocationForID(String id) {
        // These delegate getters answer the pin controller from mapLocationController's stored
        // data, not from the managers directly.
        return mapLocationController.getFavoriteLocationForID(id);
    }

    @Override
    public BSMapLocation getActiveLocation() {
        return mapLocationController.getActiveLocation();
    }

    @Override
    public BSMapLocation getDeviceLocation() {
        return mapLocationController.getCurrentLocation();
    }

    @Override
    public List<BSMapLocation> getLocationList() {
        return mapLocationController.getLocations(true);
    }

    @Override
    public PinFactoryInterface getPinFactory() {
        // Each call returns a new factory.
        return new PinFactory();
    }

    @Override
    public void centerMapOnPin(PlacePin pin) {
        // Fixed zoom 4. The first argument is false here, while the centering paths above pass
        // true.
        mapController.panToLocation(false, pin.loc.getLatitude(), pin.loc.getLongitude(), 4);
    }

    @Override
    public void centerMapLocation(double latitude, double longitude) {
        mapController.panToLocation(false, latitude, longitude, 4);
    }

    @Override
    public void centerMapLocation(double latitude, double longitude, float zoom) {
        mapController.panToLocation(false, latitude, longitude, zoom);
    }

    @Override
    public void centerMapOnSavedData() {
        // Uses mapController's settings, not the SharedPreferences camera that this class saves.
        mapController.centerMapOnSettings();
    }

    @Override
    public boolean shouldUseLongPressQuery() {
        return mapController.shouldUseLongPressQuery();
    }

    @Override
    public boolean shouldUseViewCentering() {
        return mapController.shouldUseViewCentering();
    }

    /**
     * Builds the tapped pin's dialog entries. "More Conditions" is added unless the UUID contains
     * "tempDevice"; "Save location" is added only for such temporary pins while the count is under
     * 16. One entry is added per alert type, plus a current weather line. When the dialog reports
     * a state change, data is refreshed and the selected pin's info window is rebuilt.
     */
    @Override
    public void showLocationConditionsDialog(PlacePin pin) {
        // Location name for the dialog title
        String locationName = pin.loc.getNickName();

        /// --- Get the locations from list and check if we are under the allowed max number of locations
        List<BSLocationModel> locations;
        if (dataSource != null) {
            // The list is used only for its size in the save limit below. Without a dataSource, a
            // user-enabled device location also counts, e.g. 15 favorites plus the device gives
            // 16, so no save is offered.
            locations = dataSource.getOrderedLocationList(true);
        } else {
            locations = BSFavLocManager.getInstance().getLocations();
            BSDeviceLocationModel deviceModel = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();

            if (deviceModel != null) {
                locations.add(deviceModel);
            }
        }

        // Create the conditions entries
        ArrayList<LocationConditionsDialog.Entry> locationConditions = new ArrayList<>();

        // More Conditions Details
        if (!pin.loc.getUuid().contains("tempDevice")) {
            //Throw up default weather details page for the location.
            locationConditions.add(new LocationConditionsDialog.LocationDetailsEntry("More Conditions", pin.loc.getUuid(), pin.loc.getNickName(), pin.loc.getLatitude(), pin.loc.getLongitude(), LocationConditionsDialog.ACTION_DETAILS));
        }

        // Save location
        if (pin.loc.getUuid().contains("tempDevice") && locations.size() < 16) {
            // Offer to save the temporary location.
            locationConditions.add(new LocationConditionsDialog.LocationDetailsEntry("Save location", pin.loc.getUuid(), pin.loc.getNickName(), pin.loc.getLatitude(), pin.loc.getLongitude(), LocationConditionsDialog.ACTION_SAVE));
        }

        // Find if the location have a time zone. If so, add it to the calendar object.
        updateTimeZone(cachedCalendar, pin.loc.getTimezone(), cachedTimeZone);

        // Add all alert
        List<Alert> alerts = pin.loc.getAlerts();
        if (alerts != null) {
            // Alerts are de-duplicated by type, so a second alert of the same type adds no entry.
            HashSet<String> loggedAlerts = new HashSet<>();
            for (Alert alert : pin.loc.getAlerts()) {
                if (!loggedAlerts.contains(alert.type)) {

                    String startExpires = null;
                    if (alert.validEnd != null) {
                        // validEnd is read as a GMT timestamp with a literal Z. If parsing fails,
                        // cachedCalendar keeps its previous time and the "Until" text is built
                        // from that.
                        SimpleDateFormat alertFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                        alertFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        try {
                            Date d = alertFormat.parse(alert.validEnd);
                            cachedCalendar.setTime(d);
                        } catch (ParseException e) {
                            //Do nothing.
                        }
                        startExpires = String.format("Until %1$s %2$s", MapUtils.dateStr(cachedCalendar), MapUtils.timeStr(cachedCalendar, true, true));
                    }

                    //Throw up a default alert details page.
                    locationConditions.add(new LocationConditionsDialog.AlertEntry(alert.type, startExpires, alert.text));
                    loggedAlerts.add(alert.type);
                }
            }
        }

        // Add the current weather
        String currentWeather = null;
        // The weather line is left null when the condition or its text is missing, and null is
        // passed to the dialog as is.
        if (pin.loc.getCondition() != null && pin.loc.getCondition().weatherCodeText != null) {
            currentWeather = "Current weather: " + pin.loc.getCondition().weatherCodeText;
        }

        // Show local detail dialog
        FragmentManager ft = getActivity().getSupportFragmentManager();
        LocationConditionsDialog conditionsDialog = LocationConditionsDialog.newInstance(locationName, currentWeather, locationConditions);
        // After the dialog reports a change, such as a saved location, data is refreshed and pins
        // are rebuilt through checkPlaces before the new selection's info window is reopened.
        conditionsDialog.addStateListener(() -> {
            if (dataSource != null) {
                mapLocationController.refreshForDataSource(dataSource);
            } else {
                mapLocationController.refreshWithoutDataSource();
            }
            checkPlaces();

            // set the new marker after save location to be open
            BSMapLocation mapLocaton = mapLocationController.getSelectedLocation();
            if (mapLocaton != null && mapLocaton.location != null) {
                pinController.rebuildInfoWindowAfterSaveLocation(mapLocaton.location.getUuid());
            }
        });

        // The dialog is shown with this tag through the activity's fragment manager, not the child
        // fragment manager.
        conditionsDialog.show(ft, "fragment_location_conditions_popup");
    }
}
