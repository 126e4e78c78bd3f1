/*
 * Base for a radar map screen, built around a WeatherMapbox and its settings in private
 * "MapsConfiguration" preferences. onCreate opens those preferences and starts fetching the
 * product list. init then waits for the map, attaches it to MapController, and runs mapLoaded,
 * updateMapForSettings and checkPlaces in that order. MapController owns the map reference, the
 * product list and the settings, and calls back into the fragment's hooks (legend, indicators,
 * animation bar, mapUpdated) that subclasses fill in. The destroyed flag and detach make later
 * callbacks and map calls do nothing once the view is gone.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.bradanor.velocityweather.Mapbox.WeatherMapboxFragment;
import com.bradanor.velocityweather.UI.Animation.AnimationBar;
import com.mapbox.geojson.Point;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * A radar map screen: the WeatherMapbox in R.id.weather_mapbox_fragment of the subclass's view
 * (topView), the product shown on it and the map settings, kept in the "MapsConfiguration"
 * preferences. Subclasses add pins, legends and the animation bar.
 */
public abstract class SimpleMapboxFragment extends Fragment {
    /**
     * Also the file name of the preferences, so every screen that opens this name shares the same
     * product and map settings.
     */
    static final String PREFS = "MapsConfiguration";

    /**
     * Created with the fragment, but it has no preferences until onCreate and no map until the
     * init callback attaches one.
     */
    protected final MapController mapController = new MapController();
    /**
     * When null, checkMapAutoPan asks BSActiveLocationManager for the active location instead.
     */
    protected BSLocationDataSource dataSource;
    protected View topView;
    /**
     * Set in onDestroyView; isMapAvailable and the async callbacks check it so that late map or
     * network results are ignored.
     */
    protected boolean destroyed = false;
    /**
     * Padding values are set by subclasses; legendLoaded does nothing while mapPaddingBottom is 0.
     */
    protected int mapPaddingTop;
    protected int mapPaddingBottom;
    protected int mapPaddingWithLegend;
    protected boolean extraPadding = false;
    protected final Calendar cachedCalendar = Calendar.getInstance();
    protected final TimeZone cachedTimeZone = TimeZone.getDefault();

    public void setDataSource(BSLocationDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return topView == null ? null : (T) topView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before loadProducts and before any should… method, because those read prefs
        // directly.
        mapController.prefs = requireContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mapController.loadProducts();
    }

    /**
     * Waits for the map of the child WeatherMapboxFragment (adding one when the layout has none)
     * and then sets it up.
     */
    public void init() {
        androidx.fragment.app.Fragment child = getChildFragmentManager().findFragmentById(R.id.weather_mapbox_fragment);
        WeatherMapboxFragment mapFragment;
        // Reuses a map fragment already in the layout; otherwise one is committed into the
        // container with that id.
        if (child instanceof WeatherMapboxFragment) {
            mapFragment = (WeatherMapboxFragment) child;
        } else {
            mapFragment = new WeatherMapboxFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.weather_mapbox_fragment, mapFragment).commit();
        }
        // The callback can arrive after the view is destroyed, so it returns early when destroyed
        // is set.
        mapFragment.getMapAsync(map -> {
            if (destroyed) {
                return;
            }
            // attach must come first: updateMapForSettings and checkPlaces do nothing until
            // isMapAvailable is true. mapLoaded runs before updateMapForSettings, so subclass
            // setup exists when mapUpdated is called.
            mapController.attach(map);
            mapLoaded();
            mapController.updateMapForSettings(false);
            checkPlaces();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the map is ready, the init callback makes the first checkPlaces call instead.
        if (mapController.isMapAvailable()) {
            checkPlaces();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapController.pauseMapAnimation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set before detach, so map callbacks that arrive in between already see destroyed and
        // stop.
        destroyed = true;
        mapController.detach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public abstract void mapLoaded();

    public abstract void mapUpdated();

    /**
     * The legend's visibility changed: the map's bottom padding makes room for it.
     */
    public void legendLoaded() {
        // Example: with top 40, bottom 100 and a legend padding of 180, a shown legend gives
        // padding (0, 40, 0, 180) and a hidden one gives (0, 40, 0, 100).
        if (mapPaddingBottom != 0) {
            mapController.setMapPadding(0, mapPaddingTop, 0, mapController.legendShown ? mapPaddingWithLegend : mapPaddingBottom);
        }
    }

    /**
     * Called when the locations may have changed.
     */
    protected void checkPlaces() {
    }

    /**
     * Returning true keeps shouldShowLocationPins false; screens with pins override this.
     */
    protected boolean isSimple() {
        return true;
    }

    protected void loadLegend(String product) {
    }

    protected abstract void setProductText(String msg, int framesBack, int framesForward);

    public void setAnimationBarProgress(ZonedDateTime date, int progress) {
    }

    public void setAnimationBarState(AnimationBar.AnimationBarState state) {
    }

    public void setAnimationBarStartEndNowDate(ZonedDateTime start, ZonedDateTime end, ZonedDateTime now) {
    }

    /**
     * With view centering on, pans to the active location.
     */
    protected void checkMapAutoPan() {
        if (!mapController.isMapAvailable() || !mapController.shouldUseViewCentering()) {
            return;
        }
        // The data source, when set, takes precedence over the shared active location manager.
        BSLocationModel active = dataSource != null ? dataSource.getActiveLocation() : BSActiveLocationManager.getInstance().getActiveLocation();
        if (active != null && active.hasValidCoordinates()) {
            mapController.panToLocation(true, active.getLatitude(), active.getLongitude());
        }
    }

    /**
     * Shows the displayed product's name and the animation's time span.
     */
    protected void updateProductIndicators() {
        MapProductEntry product = mapController.getDisplayedProduct();
        WeatherMapbox map = mapController.getMap();
        int back = 0;
        int forward = 0;
        if (map != null && mapController.isMapAvailable()) {
            // These three dates also go to the animation bar before the span flags are worked out.
            ZonedDateTime start = map.getStartDate();
            ZonedDateTime end = map.getEndDate();
            ZonedDateTime now = map.getNowDate();
            setAnimationBarStartEndNowDate(start, end, now);
            // Each flag is only 0 or 1. For a start 2 h before now and an end 1 h after it, back =
            // 1 and forward = 1; with no future frames, forward stays 0.
            if (start != null && now != null && start.isBefore(now)) {
                back = 1;
            }
            if (end != null && now != null && end.isAfter(now)) {
                forward = 1;
            }
        }
        // Passes an empty name while there is no product list yet.
        setProductText(product == null ? "" : product.displayName, back, forward);
    }

    /**
     * Sets the calendar to the location's time zone id, or to the fallback when the id is
     * missing.
     */
    protected void updateTimeZone(Calendar calendar, String timeZoneId, TimeZone fallback) {
        // A null or empty id uses the fallback; TimeZone.getTimeZone returns GMT for an id it
        // doesn't recognise.
        calendar.setTimeZone(timeZoneId == null || timeZoneId.isEmpty() ? fallback : TimeZone.getTimeZone(timeZoneId));
    }

    /**
     * The map and its settings: the displayed product, whether pins and the legend show, long
     * press queries and view centering.
     */
    public class MapController {
        /**
         * Null before attach and after detach; callers check isMapAvailable instead of testing
         * this field alone.
         */
        public WeatherMapbox map;
        public boolean weatherMapLoaded = false;
        /**
         * Changed only through showLegend and hideLegend, which both apply the padding in
         * legendLoaded.
         */
        boolean legendShown = false;
        /**
         * Assigned by the fragment's onCreate; getDisplayedProduct handles it being null, but the
         * other setting readers do not.
         */
        SharedPreferences prefs;
        /**
         * Replaced in full each time the server returns a list, and left as it was when a fetch
         * fails.
         */
        private final List<MapProductEntry> products = new ArrayList<>();

        void attach(WeatherMapbox weatherMapbox) {
            map = weatherMapbox;
            weatherMapLoaded = true;
            // The listener relays play, stop and progress to the fragment's animation bar hooks;
            // once frames finish loading it refreshes the product name and time span from the
            // map's dates.
            map.setAnimationListener(new WeatherMapbox.AnimationListener() {
                @Override
                public void onAnimationStart(WeatherMapbox weatherMapbox) {
                    setAnimationBarState(AnimationBar.AnimationBarState.PLAYING);
                }

                @Override
                public void onAnimationStop(WeatherMapbox weatherMapbox) {
                    setAnimationBarState(AnimationBar.AnimationBarState.STOPPED);
                }

                @Override
                public void onAnimationProgressChanged(WeatherMapbox weatherMapbox, ZonedDateTime displayDate, int pathFrame) {
                    setAnimationBarProgress(displayDate, pathFrame);
                }

                @Override
                public void onAnimationLoadingStart(WeatherMapbox weatherMapbox) {
                }

                @Override
                public void onAnimationLoadingProgressChanged(WeatherMapbox weatherMapbox, int pending, int total) {
                }

                @Override
                public void onAnimationLoadingFinish(WeatherMapbox weatherMapbox) {
                    updateProductIndicators();
                }
            });
        }

        void detach() {
            // From here on isMapAvailable is false, so every map call in this class becomes a
            // no-op.
            map = null;
            weatherMapLoaded = false;
        }

        /**
         * Fetches the product list from the weather data server; the map is updated when it
         * arrives.
         */
        void loadProducts() {
            BaronForecast.getInstance().fetchMapProducts((list, error) -> {
                // A null list (such as on error) keeps the previous products; a destroyed fragment
                // ignores the result.
                if (list == null || destroyed) {
                    return;
                }
                products.clear();
                products.addAll(list);
                // If the map isn't ready yet, the init callback applies the settings later and
                // sees the new list.
                if (isMapAvailable()) {
                    updateMapForSettings(false);
                }
            });
        }

        public WeatherMapbox getMap() {
            return map;
        }

        public boolean isMapAvailable() {
            return map != null && weatherMapLoaded && !destroyed;
        }

        /**
         * The chosen product ("product" setting) when the list has it, else the list's first
         * product; null while there is no list.
         */
        public MapProductEntry getDisplayedProduct() {
            // Example: with products [A, B], a stored "B" returns B, while a stored "C" or no
            // value returns A.
            String code = prefs == null ? null : prefs.getString("product", null);
            for (MapProductEntry product : products) {
                if (product.code.equals(code)) {
                    return product;
                }
            }
            return products.isEmpty() ? null : products.get(0);
        }

        public boolean shouldShowLocationPins() {
            return !isSimple() && prefs.getBoolean("showPins", true);
        }

        public boolean shouldShowLegend() {
            // Needs the product list too, so the legend stays hidden until at least one product
            // has loaded.
            return prefs.getBoolean("showLegend", true) && getDisplayedProduct() != null;
        }

        public boolean shouldUseLongPressQuery() {
            return prefs.getBoolean("longPressQuery", true);
        }

        public boolean shouldUseViewCentering() {
            return prefs.getBoolean("viewCentering", false);
        }

        public void showLegend() {
            legendShown = true;
            legendLoaded();
        }

        public void hideLegend() {
            legendShown = false;
            legendLoaded();
        }

        /**
         * What the layer chooser needs: the products, the chosen one and the settings.
         */
        public Bundle buildBundleForMapLayersActivity() {
            Bundle args = new Bundle();
            // Copied into an ArrayList so the value is Serializable for the bundle, which
            // MapLayerSelectionV2 casts back to a List.
            args.putSerializable("products", new ArrayList<>(products));
            MapProductEntry product = getDisplayedProduct();
            args.putString("product", product == null ? null : product.code);
            args.putBoolean("showPins", prefs.getBoolean("showPins", true));
            args.putBoolean("showLegend", prefs.getBoolean("showLegend", true));
            // Uses the live map type when a map is attached, otherwise the library's default
            // style.
            args.putInt("mapType", map != null ? map.getMapType() : WeatherMapbox.defaultMapStyle());
            return args;
        }

        /**
         * Stores the settings the layer chooser returned; keys it did not return keep their value.
         */
        public void updateSettingsWithIntent(Intent data) {
            SharedPreferences.Editor editor = prefs.edit();
            // MapLayerSelectionV2.choice leaves out "product" when no row is checked, so the
            // stored product is kept in that case.
            if (data.hasExtra("product")) {
                editor.putString("product", data.getStringExtra("product"));
            }
            if (data.hasExtra("showPins")) {
                editor.putBoolean("showPins", data.getBooleanExtra("showPins", true));
            }
            if (data.hasExtra("showLegend")) {
                editor.putBoolean("showLegend", data.getBooleanExtra("showLegend", true));
            }
            if (data.hasExtra("mapType")) {
                editor.putInt("mapType", data.getIntExtra("mapType", WeatherMapbox.defaultMapStyle()));
            }
            // apply writes asynchronously, but the in-memory preferences already hold the new
            // values for updateMapForSettings.
            editor.apply();
        }

        /**
         * Applies the stored settings to the map: the map type, the product's legend and
         * indicators; the screen then rebuilds what depends on the map.
         */
        public void updateMapForSettings(boolean animated) {
            if (!isMapAvailable()) {
                return;
            }
            // The stored value is the spinner position returned by the layer chooser.
            map.setMapType(prefs.getInt("mapType", WeatherMapbox.defaultMapStyle()));
            MapProductEntry product = getDisplayedProduct();
            // A null code reaches loadLegend when there is no product list yet.
            loadLegend(product == null ? null : product.code);
            updateProductIndicators();
            // Runs last, so subclasses rebuild after the map type, legend and indicators have
            // changed.
            mapUpdated();
        }

        public void panToLocation(boolean animated, double latitude, double longitude) {
            if (isMapAvailable()) {
                // Keeps the current camera zoom and only moves the centre.
                panToLocation(animated, latitude, longitude, (float) map.getCameraState().getZoom());
            }
        }

        public void panToLocation(boolean animated, double latitude, double longitude, float zoom) {
            if (!isMapAvailable()) {
                return;
            }
            // fromLngLat takes longitude first.
            Point center = Point.fromLngLat(longitude, latitude);
            if (animated) {
                map.animateCamera(center, zoom);
            } else {
                map.moveCamera(center, zoom);
            }
        }

        /**
         * @param keepCloserZoom keep the current zoom when it is already closer than the given one
         */
        public void panToLocation(boolean animated, double latitude, double longitude, float zoom, boolean keepCloserZoom) {
            if (isMapAvailable()) {
                float current = (float) map.getCameraState().getZoom();
                // Example: with a current zoom of 12 and a requested 10, keepCloserZoom keeps 12;
                // with a current zoom of 8, it goes to 10.
                panToLocation(animated, latitude, longitude, keepCloserZoom ? Math.max(current, zoom) : zoom);
            }
        }

        /**
         * Moves to the camera stored when the screen last paused, if there is one.
         */
        public void centerMapOnSettings() {
            if (isMapAvailable() && prefs.contains("latitude")) {
                // Coordinates are stored as integer millionths of a degree: 41500000 becomes 41.5.
                // The zoom defaults to 3.
                map.moveCamera(Point.fromLngLat(prefs.getInt("longitude", 0) * 1e-6, prefs.getInt("latitude", 0) * 1e-6),
                        prefs.getFloat("zoom", 3));
            }
        }

        public void setMapPadding(int left, int top, int right, int bottom) {
            if (isMapAvailable()) {
                map.setPadding(left, top, right, bottom);
            }
        }

        public void setMapAnimationProgress(int progress) {
            if (isMapAvailable()) {
                map.setAnimationProgress(progress);
            }
        }

        /**
         * Without animated layers nothing plays, and the bar goes back to stopped.
         */
        public void startMapAnimation() {
            // The || stops startAnimation from being called without a map; in both failing cases
            // the bar is set back to STOPPED.
            if (!isMapAvailable() || !map.startAnimation()) {
                setAnimationBarState(AnimationBar.AnimationBarState.STOPPED);
            }
        }

        public void pauseMapAnimation() {
            if (isMapAvailable()) {
                map.pauseAnimation();
            }
        }

        public void stopMapAnimation() {
            if (isMapAvailable()) {
                map.stopAnimation();
            }
        }

        /**
         * Pauses a playing animation, otherwise starts one; true when it now plays.
         */
        public boolean toggleLapse() {
            if (!isMapAvailable()) {
                return false;
            }
            // Only the PLAYING state pauses; any other state tries to start.
            if (map.getAnimationState() == WeatherMapbox.PLAYING) {
                map.pauseAnimation();
                return false;
            }
            return map.startAnimation();
        }
    }
}
