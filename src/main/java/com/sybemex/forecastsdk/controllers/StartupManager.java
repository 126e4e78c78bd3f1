/*
 * beginStartup reports each stage to the delegate in a fixed order and stops early when no
 * internet is found. It then sends one forecast request per location and reports completion when
 * the last callback arrives. The list it works on is a copy from BSFavLocManager, so placing the
 * device location at its front leaves the saved list unchanged.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.fragment.app.FragmentActivity;

import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the SDK's start on the main thread: saved locations, the network check, the device
 * position, then the forecasts of every location. The push-alert registration stages of the
 * delegate (register, enableAlerts, fm, fetch/updateSubscriptions) belong to the alerts backend,
 * which this build does not have, so they are not reported.
 */
public class StartupManager {
    private static final StartupManager instance = new StartupManager();

    public StartupManagerDelegate delegate;

    public static StartupManager getInstance() {
        return instance;
    }

    public void beginStartup(FragmentActivity activity) {
        Context context = activity.getApplicationContext();
        ApplicationContextManager.getInstance().setContext(context);
        // A null delegate is replaced by the no-op Silent, so the stage calls below need no null
        // checks.
        StartupManagerDelegate d = delegate != null ? delegate : new Silent();

        List<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();
        d.initComplete();
        d.loadComplete();

        if (!hasInternet(context)) {
            d.noInternetFound();
            return;
        }
        d.checkInternetComplete();

        // Without location permission both GPS stages are skipped, and the device location is not
        // added.
        if (GPSManager.getInstance().checkLocationAccess()) {
            d.gpsQueryComplete();
            // Leaves out a position the user disabled, and falls back to the system's last known
            // position when there is no fix yet.
            BSLocationModel device = BSDeviceManager.getInstance().getDeviceLocation(false, false, true);
            if (device != null && device.hasValidCoordinates()) {
                locations.add(0, device);
            }
            d.gpsStartComplete();
        }
        d.mergeLocationsComplete();

        // A one-element array serves as a mutable counter the lambdas can capture; every callback
        // runs on the main thread, so the decrements never overlap.
        int[] pending = {locations.size()};
        // With no locations no callback would ever arrive, so completion is reported at once.
        if (pending[0] == 0) {
            d.weatherFetchComplete();
            d.startupComplete();
            return;
        }
        for (BSLocationModel location : locations) {
            BaronForecast.getInstance().fetchDailyForecast(location, (forecasts, error) -> {
                // Failed requests count too; for example, with three locations completion fires on
                // the third callback whatever its outcome.
                if (--pending[0] == 0) {
                    d.weatherFetchComplete();
                    d.startupComplete();
                }
            });
        }
    }

    private static boolean hasInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network means no internet.
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * No-op delegate used when none is set.
     */
    private static final class Silent implements StartupManagerDelegate {
        public void initComplete() {}
        public void loadComplete() {}
        public void registerComplete() {}
        public void gpsStartComplete() {}
        public void noInternetFound() {}
        public void checkInternetComplete() {}
        public void weatherFetchComplete() {}
        public void startupComplete() {}
        public void enableAlertsComplete() {}
        public void fmComplete() {}
        public void mergeLocationsComplete() {}
        public void fetchSubscriptionsComplete() {}
        public void updateSubscriptionsComplete() {}
        public void gpsQueryComplete() {}
    }
}
