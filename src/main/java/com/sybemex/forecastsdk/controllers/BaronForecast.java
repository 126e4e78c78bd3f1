/*
 * Keeps the settings the host app hands over and runs the SDK's three JSON requests. Each fetch
 * method builds a URL from SDKConfiguration's base URL and the encoded public key and passes it to
 * get. get enqueues an OkHttp call, reads and parses the body off the main thread, and posts
 * either the JSON or an error text back through mainHandler. The fetch's lambda then parses models
 * and writes them onto the location. Until initialize has run, the preference-backed getters
 * return null or Fahrenheit.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Core.Units;
import com.calvabex.utils.RemoteConfig;
import com.google.android.gms.maps.model.LatLng;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.maps.MapProductEntry;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The forecast SDK's settings (keys, ads, units, alert location) and its requests to the weather
 * data server. The server's base URL is the app's Remote Config "BaseUrl" followed by
 * "velocity/"; setVelocitySDKUrls sets it.
 */
public class BaronForecast {
    private static final BaronForecast instance = new BaronForecast();
    private static final String PREFS = "BaronForecast";

    /**
     * Static, so these ad settings are shared across the process rather than held by the instance.
     */
    public static ArrayList<BSAdInfo> forecastAdKeys;
    public static BSAdInfo mapAdKey;

    /** A location the map centres on when it next opens; the map clears it. */
    public BSLocationModel centerMapOnLocation;

    private Context context;
    private String forecastPublicKey;
    private String forecastPrivateKey;
    private String alertSharedSecret;
    private String googlePlacesApiKey;
    private String appKey;
    private String deviceToken;
    private boolean useAdaptiveAds;
    private boolean usingVelocity;
    /**
     * Screen state held on the singleton, so it persists between screens for as long as the
     * process lives.
     */
    private int currentHighlightedForecastPosition;
    private boolean userTappedForecastFromOverview;
    /**
     * alertLocationSet, alertLat and alertLon belong together; clearAlertLocation resets all
     * three, so the coordinates read 0 after a clear.
     */
    private boolean alertLocationSet;
    private double alertLat;
    private double alertLon;
    private LatLng[] alertLocations;
    /**
     * addUpdateListener refuses duplicates by equals, so registering the same listener twice adds
     * it once.
     */
    private final List<BaronForecastListener> listeners = new ArrayList<>();
    /**
     * One client serves every request, so all calls share its connection pool and threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper; every request result is posted through it, so callbacks run on the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ForecastCallback {
        /** forecasts is null when the request failed; error then says why. */
        void onForecast(List<DailyForecast> forecasts, String error);
    }

    public interface AlertsCallback {
        void onAlerts(List<Alert> alerts, String error);
    }

    public interface ProductsCallback {
        void onProducts(List<MapProductEntry> products, String error);
    }

    public static BaronForecast getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        // Keeps the application-wide context, which outlives any Activity passed in; it falls back
        // to the given context when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ApplicationContextManager.getInstance().setContext(this.context);
    }

    public void setForecastKeys(String publicKey, String privateKey) {
        this.forecastPublicKey = publicKey;
        this.forecastPrivateKey = privateKey;
    }

    public void setAlertSharedSecret(String secret) {
        this.alertSharedSecret = secret;
    }

    public void setVelocitySDKUrls() {
        // Endpoint paths are appended directly to this base, so the forecast URL becomes BaseUrl +
        // "velocity/forecast/daily?...". Before this call the requests use whatever base
        // SDKConfiguration already holds.
        SDKConfiguration.setBaseUrl(RemoteConfig.getString("BaseUrl") + "velocity/");
        usingVelocity = true;
    }

    public boolean isUsingVelocity() {
        return usingVelocity;
    }

    public void setGooglePlacesAPIKey(String key) {
        this.googlePlacesApiKey = key;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDeviceToken(String token) {
        this.deviceToken = token;
    }

    public void setUseAdaptiveAds(boolean useAdaptiveAds) {
        this.useAdaptiveAds = useAdaptiveAds;
    }

    /**
     * The alert subscription id the alerts backend gave this device; null while none was given.
     */
    public String getSubscriptionID() {
        // Returns null when initialize has not yet supplied a context.
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("subscriptionId", null);
    }

    /**
     * The user's temperature units, Fahrenheit unless "units" in the preferences says "C".
     */
    public Units getTemperatureUnits() {
        String units = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("units", "F");
        // Any symbol that does not map to CELSIUS gives FAHRENHEIT, including the missing-context
        // case.
        return Units.fromSymbol(units) == Units.CELSIUS ? Units.CELSIUS : Units.FAHRENHEIT;
    }

    public int getCurrentHighlightedForecastPosition() {
        return currentHighlightedForecastPosition;
    }

    public void setCurrentHighlightedForecastPosition(int position) {
        this.currentHighlightedForecastPosition = position;
    }

    public boolean getUserTappedForecastFromOverview() {
        return userTappedForecastFromOverview;
    }

    public void setUserTappedForecastFromOverview(boolean tapped) {
        this.userTappedForecastFromOverview = tapped;
    }

    public boolean isAlertLocationSet() {
        return alertLocationSet;
    }

    public double getAlertLat() {
        return alertLat;
    }

    public double getAlertLon() {
        return alertLon;
    }

    /**
     * The points of the alert the user opened, or null.
     */
    public LatLng[] getAlertLocations() {
        return alertLocations;
    }

    public void clearAlertLocation() {
        alertLocationSet = false;
        alertLat = 0;
        alertLon = 0;
    }

    public void clearAlertLocations() {
        alertLocations = null;
    }

    public void addUpdateListener(BaronForecastListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeUpdateListener(BaronForecastListener listener) {
        listeners.remove(listener);
    }

    String forecastUrl(BSLocationModel location) {
        // Locale.US keeps a dot as the decimal separator in every device locale, and %.4f rounds
        // to four places; for example, lat 40.71278 and lon -74.00597 become
        // lat=40.7128&lon=-74.0060.
        return String.format(Locale.US, "%sforecast/daily?lat=%.4f&lon=%.4f&key=%s",
                SDKConfiguration.getBaseUrl(), location.getLatitude(), location.getLongitude(), keyParam());
    }

    String alertsUrl(BSLocationModel location) {
        return String.format(Locale.US, "%salerts?lat=%.4f&lon=%.4f&key=%s",
                SDKConfiguration.getBaseUrl(), location.getLatitude(), location.getLongitude(), keyParam());
    }

    String productsUrl() {
        return SDKConfiguration.getBaseUrl() + "products?key=" + keyParam();
    }

    private String keyParam() {
        // A null key gives an empty value, so the URL ends in "key="; Uri.encode percent-encodes
        // reserved characters so the key cannot break the query string.
        return forecastPublicKey == null ? "" : android.net.Uri.encode(forecastPublicKey);
    }

    /**
     * Fetches the daily forecast of a location. On success the location takes the data's time
     * zone and its first period as current condition. The callback runs on the main thread.
     */
    public void fetchDailyForecast(BSLocationModel location, ForecastCallback callback) {
        get(forecastUrl(location), (root, error) -> {
            // On failure the location is left unchanged.
            if (root == null) {
                callback.onForecast(null, error);
                return;
            }
            List<DailyForecast> days = DailyForecast.parseList(root);
            // The isNull check stops a JSON null from being taken as the text "null"; an empty or
            // absent timezone also leaves the old one in place.
            if (!root.isNull("timezone") && !root.optString("timezone", "").isEmpty()) {
                location.setTimezone(root.optString("timezone"));
            }
            if (!days.isEmpty()) {
                DailyForecast first = days.get(0);
                // Uses the first day's daytime forecast, or its nighttime one when the daytime is
                // null; an empty list leaves the condition as it was.
                location.setCondition(first.daytimeForecast != null ? first.daytimeForecast : first.nighttimeForecast);
            }
            // Runs after the location has been updated, so the callback already sees the new
            // timezone and condition.
            callback.onForecast(days, null);
        });
    }

    /**
     * Fetches the alerts of a location and keeps them on it. The callback runs on the main thread.
     */
    public void fetchAlerts(BSLocationModel location, AlertsCallback callback) {
        get(alertsUrl(location), (root, error) -> {
            if (root == null) {
                callback.onAlerts(null, error);
                return;
            }
            List<Alert> alerts = Alert.parseList(root);
            // Replaces the location's alerts even with an empty list, clearing older ones.
            location.setAlerts(alerts);
            callback.onAlerts(alerts, null);
        });
    }

    /**
     * Fetches the list of map products. The callback runs on the main thread.
     */
    public void fetchMapProducts(ProductsCallback callback) {
        get(productsUrl(), (root, error) -> callback.onProducts(root == null ? null : MapProductEntry.parseList(root), error));
    }

    /**
     * root is null exactly when error is set, on every path through get.
     */
    interface JsonCallback {
        void onJson(JSONObject root, String error);
    }

    void get(String url, JsonCallback callback) {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException on a malformed URL, for example
            // one without an http or https scheme.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // The error is posted rather than called directly, so the callback never runs inside
            // get itself and always runs on the main thread.
            mainHandler.post(() -> callback.onJson(null, "bad url: " + url));
            return;
        }
        // enqueue runs the call and both callbacks on OkHttp's own threads, never on the caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onJson(null, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject root = null;
                String error = null;
                // try-with-resources closes the response on every path, releasing its connection.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // A non-2xx status produces, for example, "HTTP 404", and the body is not
                        // read.
                        error = "HTTP " + r.code();
                    } else {
                        // Throws when the body is not a JSON object, and root then stays null.
                        root = new JSONObject(r.body().string());
                    }
                } catch (Exception e) {
                    // Catches read and parse failures alike and turns them into the error text.
                    error = e.toString();
                }
                // Copied into effectively final locals because the lambda cannot capture the
                // reassigned root and error.
                JSONObject result = root;
                String message = error;
                mainHandler.post(() -> callback.onJson(result, message));
            }
        });
    }
}
