/*
 * Wraps a weather forecast SDK behind static entry points. initializeSdk reads six string
 * resources, rejects any that are empty, configures the BaronForecast singleton and starts
 * push-token registration on a background thread. beginStartup installs a startup delegate, starts
 * the SDK's startup sequence and then asks for location, either starting GPS updates at once or
 * requesting fine location permission. One shared GPSManagerListener is added and removed around
 * that flow, and onRequestPermissionsResult passes a permission result to GPSManager so GPS can
 * start after a grant. The launch methods open the forecast, alerts inbox and map screens, first
 * storing ad settings in static BaronForecast fields.
 */
package com.calvabex.baronweatherlib;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.controllers.GPSManagerListener;
import com.sybemex.forecastsdk.controllers.StartupManager;
import com.sybemex.forecastsdk.controllers.StartupManagerDelegate;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.ui.baronalerts.BSAlertsInboxActivity;
import com.sybemex.forecastsdk.ui.forecast.BSForecastActivity;
import com.sybemex.forecastsdk.ui.maps.BSMapboxActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.calvabex.mflib_common.R;

import java.util.ArrayList;

public class SybeMex {
    public static int getVersionCode() {
        return 20200616;
    }

    public static String getVersionName() {
        return "20200616";
    }

    /**
     * All six keys are checked before the first setter runs, so a thrown Exception leaves
     * ApplicationContextManager and the BaronForecast singleton as they were.
     */
    public static void initializeSdk(Context context) throws Exception {
        BaronForecast baronForecast = BaronForecast.getInstance();
        if (baronForecast == null) {
            throw new Exception("Baron::Unknown error occurred. Cannot initialize SDK. BaronForecast.getInstance() returned null.");
        }
        String baron_forecast_public_key = context.getString(R.string.baron_forecast_public_key);
        String baron_forecast_private_key = context.getString(R.string.baron_forecast_private_key);
        String baron_alert_shared_secret_key = context.getString(R.string.baron_alert_shared_secret_key);
        String baron_google_places_api_key = context.getString(R.string.baron_google_places_api_key);
        String baron_fcm_senderId = context.getString(R.string.baron_fcm_sender_id);
        String baron_app_key = context.getString(R.string.baron_app_key);

        // TextUtils.isEmpty is true for null and for an empty string, so a key resource left blank
        // fails here.
        if (TextUtils.isEmpty(baron_forecast_public_key)) {
            throw new Exception("Baron::'baron_forecast_public_key' is null. Cannot initialize SDK.");
        }
        if (TextUtils.isEmpty(baron_forecast_private_key)) {
            throw new Exception("Baron::'baron_forecast_private_key' is null. Cannot initialize SDK.");
        }
        if (TextUtils.isEmpty(baron_alert_shared_secret_key)) {
            throw new Exception("Baron::'baron_alert_shared_secret_key' is null. Cannot initialize SDK.");
        }
        if (TextUtils.isEmpty(baron_google_places_api_key)) {
            throw new Exception("Baron::'baron_google_places_api_key' is null. Cannot initialize SDK.");
        }
        if (TextUtils.isEmpty(baron_fcm_senderId)) {
            throw new Exception("Baron::'baron_fcm_sender_id' is null. Cannot initialize SDK.");
        }
        if (TextUtils.isEmpty(baron_app_key)) {
            throw new Exception("Baron::'baron_app_key' is null. Cannot initialize SDK.");
        }


        // Store the application context in a global manager
        ApplicationContextManager.getInstance().setContext(context);

        // Initialize BaronForecast Singleton
        baronForecast.initialize(context);

        // Set the Baron Forecast credentials
        baronForecast.setForecastKeys(baron_forecast_public_key, baron_forecast_private_key);
        // Set the shared secret key for device registration
        baronForecast.setAlertSharedSecret(baron_alert_shared_secret_key);

        // Use the Velocity SDK URLs
        baronForecast.setVelocitySDKUrls();
        // set google places API key for map
        baronForecast.setGooglePlacesAPIKey(baron_google_places_api_key);
        // set the app key
        baronForecast.setAppKey(baron_app_key);
        //this will start the process to set the token on a separate thread.
        setFCMToken(baron_fcm_senderId);
    }

    /**
     * On the main thread this starts a worker that calls the method again. A plain Thread has no
     * Looper, so Looper.myLooper() returns null there and the second call takes the else branch.
     * That keeps the blocking FirebaseInstanceId.getToken call off the main thread.
     */
    private static void setFCMToken(final String senderId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Main thread
            Thread getTokenThread = new Thread("setFCMToken") {
                @Override
                public void run() {
                    setFCMToken(senderId);
                }
            };

            // Start thread
            getTokenThread.start();

        } else {
            // Any failure here is printed and dropped. initializeSdk has already returned, so its
            // caller never learns whether the device token was set.
            try {
                // Retrieve the registration token from Firebase
                String registrationID = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");

                // Register this device with Baron Weather for forecast and alert updates.
                BaronForecast baronForecast = BaronForecast.getInstance();
                baronForecast.setDeviceToken(registrationID);

                Log.d("Baron", "setFCMToken() successfully executed.");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The delegate is assigned before startupManager.beginStartup, so it is in place for callbacks
     * raised during startup. Every callback body is empty, so those events are received but not
     * acted on here, and queryGPS starts right after without waiting for them.
     */
    public static void beginStartup(FragmentActivity activity) {
        final StartupManager startupManager = StartupManager.getInstance();
        startupManager.delegate = new StartupManagerDelegate() {

            @Override
            public void initComplete() {

            }

            @Override
            public void loadComplete() {

            }

            @Override
            public void registerComplete() {

            }

            @Override
            public void gpsStartComplete() {

            }

            @Override
            public void noInternetFound() {

            }

            @Override
            public void checkInternetComplete() {

            }

            @Override
            public void weatherFetchComplete() {

            }

            @Override
            public void startupComplete() {

            }

            @Override
            public void enableAlertsComplete() {

            }

            @Override
            public void fmComplete() {

            }

            @Override
            public void mergeLocationsComplete() {

            }

            @Override
            public void fetchSubscriptionsComplete() {

            }

            @Override
            public void updateSubscriptionsComplete() {

            }

            @Override
            public void gpsQueryComplete() {

            }
        };
        startupManager.beginStartup(activity);
        queryGPS(activity);
    }

    /**
     * The shared listener is registered first so that a later servicesAuthorized callback can call
     * startGPS. With access already held, startGPS runs at once; otherwise the system permission
     * dialog is shown with request code 12, and its result returns to the activity.
     */
    private static void queryGPS(FragmentActivity activity) {
        GPSManager.getInstance().addGPSListener(gpsManagerListener);
        if (GPSManager.getInstance().checkLocationAccess()) {
            startGPS();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
        }
    }

    /**
     * Without location access this just returns, so it can be called after a denial. With access,
     * the listener is detached before updates begin, so it stays registered only while access is
     * pending.
     */
    private static void startGPS() {
        if (GPSManager.getInstance().checkLocationAccess()) {
            GPSManager.getInstance().removeGPSListener(gpsManagerListener);
            GPSManager.getInstance().startRequestedLocationUpdates(true);
        }
    }

    /**
     * Same steps as queryGPS, exposed publicly: register the shared listener, then either start
     * GPS or request fine location permission.
     */
    public static void addGPSListener(FragmentActivity activity) {
        GPSManager.getInstance().addGPSListener(gpsManagerListener);
        if (GPSManager.getInstance().checkLocationAccess()) {
            startGPS();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
        }
    }

    public static void removeGPSListener(FragmentActivity activity) {
        GPSManager.getInstance().removeGPSListener(gpsManagerListener);
    }

    /**
     * One static instance is used by every add and remove call in this class, so each removal
     * targets the object that was added. servicesAuthorized, servicesDenied and servicesStopped
     * each detach it, so it stays registered only until access is resolved or services stop.
     */
    private static final GPSManagerListener gpsManagerListener = new GPSManagerListener() {
        @Override
        public void servicesAuthorized() {
            GPSManager.getInstance().removeGPSListener(SybeMex.gpsManagerListener);
            startGPS();
        }

        @Override
        public void servicesDenied() {
            // On denial, any running updates are stopped before the listener is dropped.
            GPSManager.getInstance().stopLocationUpdates();
            GPSManager.getInstance().removeGPSListener(SybeMex.gpsManagerListener);
        }

        @Override
        public void servicesStarted() {

        }

        @Override
        public void servicesStopped() {
            GPSManager.getInstance().removeGPSListener(SybeMex.gpsManagerListener);
        }

        @Override
        public void locationUpdatedWith(Location location) {
        }
    };


    /**
     * Forwarding comes first so GPSManager has the result before startGPS checks access again.
     */
    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions, int[] grantResults) {
        //Forwards the result to GPSManager, then starts GPS if location access is available
        GPSManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        startGPS();
    }

    /**
     * Four identical banner entries for adUnitId replace BaronForecast.forecastAdKeys before the
     * activity is started.
     */
    public static void launchForecastActivity(Context context,String adUnitId){
        final ArrayList<BSAdInfo> forecastAdKeys = new ArrayList<>();
        forecastAdKeys.add(new BSAdInfo(adUnitId, "banner"));
        forecastAdKeys.add(new BSAdInfo(adUnitId, "banner"));
        forecastAdKeys.add(new BSAdInfo(adUnitId, "banner"));
        forecastAdKeys.add(new BSAdInfo(adUnitId, "banner"));
        BaronForecast.forecastAdKeys =forecastAdKeys;
        Intent forecastIntent = new Intent(context, BSForecastActivity.class);
        forecastIntent.putExtra("moduleType", BSForecastActivity.AllowedModuleType.BOTH);
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity Context such as the
        // application context. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
        // instance in the task.
        forecastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(forecastIntent);
    }
    public static void launchAlertsActivity(Context context){
        Intent bsAlertsInboxIntent = new Intent(context, BSAlertsInboxActivity.class);
        bsAlertsInboxIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(bsAlertsInboxIntent);

    }
    public static void launchMapActivity(Context context,String adUnitId){

        // The map screen takes a single banner entry, stored statically like the forecast list.
        BaronForecast.mapAdKey = new BSAdInfo(adUnitId, "banner");
        Intent mapIntent = new Intent(context,BSMapboxActivity .class);
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mapIntent);
    }
}
