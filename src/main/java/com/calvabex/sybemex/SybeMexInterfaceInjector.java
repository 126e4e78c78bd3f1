/*
 * Connects the app's weather interface to the forecast SDK and to Firebase Messaging. initialize
 * builds a single instance and runs initializeSdk, which checks six string resources and
 * configures the SDK. Only then does it publish the instance in libraryInterface. The push token
 * is requested on a worker thread and handed to the SDK when it arrives. onBeginStartup installs a
 * startup delegate, begins the SDK's startup and attaches gpsManagerListener. Location updates
 * start once access is granted: at once, after a permission result, or on the listener's
 * authorization callback. The launch methods store ad keys in static SDK fields and start SDK
 * activities.
 */
package com.calvabex.sybemex;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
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
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;
import com.sybemex.forecastsdk.ui.maps.BSMapboxActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.mflib_common.R;
import com.calvabex.weather.SybeMexLibraryInterface;

import java.util.ArrayList;

/**
 * Baron SDK implementation of SybeMexLibraryInterface. The single instance is created by
 * initialize and held in the inherited libraryInterface field.
 */
public class SybeMexInterfaceInjector extends SybeMexLibraryInterface
{
    private SybeMexInterfaceInjector()
    {
        Log.e("MFDEBUG", "SybeMexInterfaceInjector() initialized...");
    }

    public static void initialize(Context context)
    {
        // libraryInterface is assigned only after initializeSdk returns, so a failure leaves it
        // null and a later call retries with a new instance.
        if (libraryInterface == null)
        {
            SybeMexInterfaceInjector injector = new SybeMexInterfaceInjector();
            try
            {
                injector.initializeSdk(context);
            }
            catch (Exception e)
            {
                // initializeSdk declares a checked Exception. Wrapping it makes a missing key or
                // an SDK failure propagate to the caller of initialize instead of being caught.
                throw new RuntimeException(e);
            }
            libraryInterface = injector;
        }
    }

    /**
     * Returns true once the SDK is configured; any missing value throws instead of returning
     * false. The push token is not yet set on return, because setFCMToken only starts an
     * asynchronous request.
     */
    @Override
    public boolean initializeSdk(Context context) throws Exception
    {
        Log.d("BaronLibApp", "initializeSdk()");
        BaronForecast baronForecast;
        baronForecast = BaronForecast.getInstance();
        if (baronForecast == null)
        {
            throw new Exception("Baron::Unknown error occurred. Cannot initialize SDK. BaronForecast.getInstance() returned null.");
        }

        String forecastPublicKey;
        String forecastPrivateKey;
        String alertsSharedSecret;
        String googleApiKey;
        String fcmSenderId;
        String appKey;

        forecastPublicKey = context.getString(R.string.baron_forecast_public_key);
        forecastPrivateKey = context.getString(R.string.baron_forecast_private_key);
        alertsSharedSecret = context.getString(R.string.baron_alert_shared_secret_key);
        googleApiKey = context.getString(R.string.baron_google_places_api_key);
        fcmSenderId = context.getString(R.string.baron_fcm_sender_id);
        appKey = context.getString(R.string.baron_app_key);

        // The six checks run in a fixed order and stop at the first null or empty value, so with
        // two values blank only the earlier one is reported.
        if (TextUtils.isEmpty(forecastPublicKey))
        {
            throw new Exception("Baron::'baron_forecast_public_key' is null. Cannot initialize SDK.");
        }

        if (TextUtils.isEmpty(forecastPrivateKey))
        {
            throw new Exception("Baron::'baron_forecast_private_key' is null. Cannot initialize SDK.");
        }

        if (TextUtils.isEmpty(alertsSharedSecret))
        {
            throw new Exception("Baron::'baron_alert_shared_secret_key' is null. Cannot initialize SDK.");
        }

        if (TextUtils.isEmpty(googleApiKey))
        {
            throw new Exception("Baron::'baron_google_places_api_key' is null. Cannot initialize SDK.");
        }

        if (TextUtils.isEmpty(fcmSenderId))
        {
            throw new Exception("Baron::'baron_fcm_sender_id' is null. Cannot initialize SDK.");
        }

        if (TextUtils.isEmpty(appKey))
        {
            throw new Exception("Baron::'baron_app_key' is null. Cannot initialize SDK.");
        }

        // The SDK is configured only after every value passes its check, so a failed check leaves
        // it untouched. The application context is registered before initialize is called.
        ApplicationContextManager.getInstance().setContext(context);
        baronForecast.initialize(context);
        baronForecast.setForecastKeys(forecastPublicKey, forecastPrivateKey);
        baronForecast.setAlertSharedSecret(alertsSharedSecret);
        baronForecast.setVelocitySDKUrls();
        baronForecast.setGooglePlacesAPIKey(googleApiKey);
        baronForecast.setAppKey(appKey);
        setFCMToken(fcmSenderId);

        Log.d("BaronLibApp", "initializeSdk() finished...");
        return true;
    }

    @Override
    public void onBeginStartup(MFFragmentActivity activity)
    {
        Log.d("BaronLibApp", "onBeginStartup()");
        // The delegate is assigned before beginStartup so every startup callback reaches it. Each
        // callback only logs; fetchSubscriptionsComplete also logs the subscription id at that
        // moment.
        StartupManager.getInstance().delegate = new StartupManagerDelegate()
        {
            @Override
            public void loadComplete()
            {
                Log.d("BaronLibApp", "loadComplete()");
            }

            @Override
            public void initComplete()
            {
                Log.d("BaronLibApp", "initComplete()");

            }

            @Override
            public void checkInternetComplete()
            {
                Log.d("BaronLibApp", "checkInternetComplete()");

            }

            @Override
            public void updateSubscriptionsComplete()
            {
                Log.d("BaronLibApp", "updateSubscriptionsComplete()");

            }

            @Override
            public void fmComplete()
            {
                Log.d("BaronLibApp", "fmComplete()");

            }

            @Override
            public void registerComplete()
            {
                Log.d("BaronLibApp", "registerComplete()");

            }

            @Override
            public void enableAlertsComplete()
            {
                Log.d("BaronLibApp", "enableAlertsComplete()");

            }

            @Override
            public void fetchSubscriptionsComplete()
            {
                Log.d("BaronLibApp", "fetchSubscriptionsComplete() " + BaronForecast.getInstance().getSubscriptionID());

            }

            @Override
            public void gpsQueryComplete()
            {
                Log.d("BaronLibApp", "gpsQueryComplete()");

            }

            @Override
            public void gpsStartComplete()
            {
                Log.d("BaronLibApp", "gpsStartComplete()");

            }

            @Override
            public void weatherFetchComplete()
            {
                Log.d("BaronLibApp", "weatherFetchComplete()");

            }

            @Override
            public void startupComplete()
            {
                Log.d("BaronLibApp", "startupComplete()");

            }

            @Override
            public void mergeLocationsComplete()
            {
                Log.d("BaronLibApp", "mergeLocationsComplete()");

            }

            @Override
            public void noInternetFound()
            {
                Log.d("BaronLibApp", "noInternetFound()");

            }
        };
        StartupManager.getInstance().beginStartup(activity);
        // queryGPS runs after startup begins. It attaches the listener and starts updates only if
        // access is already granted.
        queryGPS(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.d("BaronLibApp", "onRequestPermissionsResult()");
        // The result goes to GPSManager first so its access state is current before startGPS
        // checks it. If access is still missing, startGPS does nothing.
        GPSManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        startGPS();
    }

    @Override
    public void onPause()
    {
        Log.d("BaronLibApp", "onPause()");
        // Detaches the listener while paused. onBeginStartup attaches it again through queryGPS.
        GPSManager.getInstance().removeGPSListener(gpsManagerListener);
    }

    @Override
    public void onLaunchForecastActivity(Context context, String forecastAdKey)
    {
        Log.d("BaronLibApp", "onLaunchForecastActivity()");
        ArrayList<BSAdInfo> forecastAdKeys;
        // Four identical banner entries replace any list set earlier. onLaunchBaronFragments
        // builds the same list, so the two must change together.
        forecastAdKeys = new ArrayList<>();
        forecastAdKeys.add(new BSAdInfo(forecastAdKey, "banner"));
        forecastAdKeys.add(new BSAdInfo(forecastAdKey, "banner"));
        forecastAdKeys.add(new BSAdInfo(forecastAdKey, "banner"));
        forecastAdKeys.add(new BSAdInfo(forecastAdKey, "banner"));
        BaronForecast.forecastAdKeys = forecastAdKeys;
        BaronForecast.getInstance().setUseAdaptiveAds(true);

        Intent intent;
        intent = new Intent(context, BSForecastActivity.class);

        // Allow both the alerts and the today screen of the forecast module
        intent.putExtra("moduleType", BSForecastActivity.AllowedModuleType.BOTH);

        // NEW_TASK lets a non-activity context start the screen. CLEAR_TOP finishes the activities
        // above an existing instance in the task instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Sets the same static ad list and adaptive-ad flag as onLaunchForecastActivity but starts no
     * activity.
     */
    @Override
    public void onLaunchBaronFragments(String forecastAdKey)
    {
        ArrayList<BSAdInfo> forecastAdKeys;
        forecastAdKeys = new ArrayList<>();
        forecastAdKeys.add(new BSAdInfo(forecastAdKey, "banner"));
        forecastAdKeys.add(new BSAdInfo(forecastAdKey, "banner"));
        forecastAdKeys.add(new BSAdInfo(forecastAdKey, "banner"));
        forecastAdKeys.add(new BSAdInfo(forecastAdKey, "banner"));
        BaronForecast.forecastAdKeys = forecastAdKeys;
        BaronForecast.getInstance().setUseAdaptiveAds(true);
    }

    @Override
    public boolean isBaronFragment(Fragment fragment)
    {
        // True only for the three fragment types this class creates; any other fragment, or null,
        // gives false.
        return fragment instanceof BaronRadarFragment || fragment instanceof BaronAlertsFragment || fragment instanceof BaronForeCastFragment;
    }

    @Override
    public Fragment newBaronForeCastFragment()
    {
        return new BaronForeCastFragment();
    }

    @Override
    public Fragment newBaronRadarFragment()
    {
        return new BaronRadarFragment();
    }

    @Override
    public Fragment newBaronAlertsFragment()
    {
        return new BaronAlertsFragment();
    }

    @Override
    public void onLaunchAlertsActivity(Context context)
    {
        Log.d("BaronLibApp", "onLaunchAlertsActivity()");
        Intent intent;
        intent = new Intent(context, BSAlertsInboxActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onLaunchMapActivity(Context context, String mapAdKey)
    {
        Log.d("BaronLibApp", "onLaunchMapActivity()");
        // A single static entry, overwritten on each launch and set before the activity is
        // started.
        BaronForecast.mapAdKey = new BSAdInfo(mapAdKey, "banner");
        Intent intent;
        intent = new Intent(context, BSMapboxActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void launchBSLocationActivity(Context context)
    {
        Log.d("BaronLibApp", "launchBSLocationActivity()");
        Intent locationsIntent = new Intent(context, BSLocationsActivity.class);
        locationsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(locationsIntent);
    }

    /**
     * The fragment is cast without a check, so callers must pass a BaronRadarFragment.
     * isBaronFragment is not enough, because it also accepts the alerts and forecast fragments.
     */
    @Override
    public void launchBSRadarSettingsActivity(Context context, Fragment fragment)
    {
        ((BaronRadarFragment) fragment).showMapLayers();
    }

    // Fetching the token must not run on the main thread, so it re-enters itself on a worker thread
    private void setFCMToken(String senderId)
    {
        // Threads made with new Thread have no Looper, so myLooper is null there and the worker
        // takes the else branch. The re-entry therefore nests only once.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            Thread thread;
            thread = new Thread("setFCMToken")
            {
                @Override
                public void run()
                {
                    Log.d("BaronLibApp", "setFCMToken(NEW THREAD)");
                    setFCMToken(senderId);
                }
            };
            thread.start();
        }
        else
        {
            try
            {
                Log.d("BaronLibApp", "setFCMToken()");
                // A failed token task is logged. The catch covers exceptions thrown while registering
                // the listeners, not a failed token task.
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token ->
                {
                    // Success listeners added without an executor run on the main thread, so the
                    // SDK gets the token there, after initializeSdk has returned.
                    BaronForecast.getInstance().setDeviceToken(token);
                    Log.d("Baron", "setFCMToken() successfully executed.");
                }).addOnFailureListener(error -> Log.e("Baron", "setFCMToken() failed to get token.", error));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void queryGPS(FragmentActivity activity)
    {
        Log.d("BaronLibApp", "queryGPS()");
        // The listener is added before the access check, so that when access is missing
        // servicesAuthorized can still arrive later and start updates.
        GPSManager.getInstance().addGPSListener(gpsManagerListener);
        if (GPSManager.getInstance().checkLocationAccess())
        {
            startGPS();
        }
    }

    private void startGPS()
    {
        Log.d("BaronLibApp", "startGPS()");
        // Callers may reach this before access is granted, so it checks again; without access
        // neither the listener nor the updates change.
        if (GPSManager.getInstance().checkLocationAccess())
        {
            // The listener is detached before updates start, so it gets no further callbacks until
            // queryGPS attaches it again.
            GPSManager.getInstance().removeGPSListener(gpsManagerListener);
            GPSManager.getInstance().startRequestedLocationUpdates(true);
        }
    }

    /**
     * Created once with the instance, so every add and remove call passes the same object, which
     * lets removeGPSListener detach it. Every callback logs, and three of them also detach it.
     */
    private final GPSManagerListener gpsManagerListener = new GPSManagerListener()
    {
        @Override
        public void locationUpdatedWith(Location location)
        {
            Log.d("BaronLibApp", "locationUpdatedWith()");
        }

        @Override
        public void servicesStarted()
        {
            Log.d("BaronLibApp", "servicesStarted()");
        }

        @Override
        public void servicesStopped()
        {
            Log.d("BaronLibApp", "servicesStopped()");
            GPSManager.getInstance().removeGPSListener(gpsManagerListener);
        }

        @Override
        public void servicesAuthorized()
        {
            Log.d("BaronLibApp", "servicesAuthorized()");
            // Detaches here, and startGPS detaches again and starts updates if the access check
            // now passes.
            GPSManager.getInstance().removeGPSListener(gpsManagerListener);
            startGPS();
        }

        @Override
        public void servicesDenied()
        {
            Log.d("BaronLibApp", "servicesDenied()");
            // A denial both stops the requested updates and detaches the listener; location work
            // resumes only through queryGPS or a later permission result.
            GPSManager.getInstance().stopLocationUpdates();
            GPSManager.getInstance().removeGPSListener(gpsManagerListener);
        }
    };
}
