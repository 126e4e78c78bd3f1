/*
 * Hosts a map screen: it reads the map key, coordinates, mode and device flags from the launching
 * Intent into fields, sets logging thresholds, and on a fresh start adds the map fragment to one
 * content holder. Map and settings fragments swap through the FragmentNavigation callbacks, each
 * transaction hiding the other fragment by tag. Only the settings screen is put on the back stack,
 * so back or the done button pops it and reveals the map again. It also fills a static table from
 * layer identifiers to display labels and handles the Play Services update result by finishing or
 * relaunching the app.
 */
package com.calvabex.wsimapsdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvabex.mflib_common.R;
import com.calvabex.wsimapsdk.fragments.FDMapFragment;
import com.calvabex.wsimapsdk.fragments.FDMapSettingsFragment;
import com.calvabex.wsimapsdk.utli.DLog;
import com.calvabex.wsimapsdk.utli.LayerUtil;
import com.belronor.mapsdk.log.MLog;
import com.belronor.mapsdk.log.MapConfigInfo;

import java.util.HashMap;

public class MapActivity extends FragmentActivity implements FragmentNavigation, View.OnClickListener {

    private static final String FD_MAP_VIEWER_TAG = "viewer_tag";

    private static final String FD_MAP_SETTINGS_TAG = "settings_tag";

    /**
     * Cached once per activity instance and shared by every fragment transaction below.
     */
    private final FragmentManager mFragmentManager = this.getSupportFragmentManager();

    /**
     * googlePlayService code
     */
    private static final int REQUEST_CODE_PLAY_SERVICES = 101;

    /**
     * These statics are shared process-wide and overwritten by each onCreate, so they hold the
     * values from the most recently created MapActivity.
     */
    public static String MAP_KEY = "";
    public static Double LATITUDE = 0D;
    public static Double LONGITUDE = 0D;
    public static String MAP_MODE = "";
    public static boolean withOldValues = false;

    /**
     * Static and never cleared; onCreate puts the same keys each time, so repeated creation
     * overwrites entries rather than growing the map.
     */
    public static HashMap<String, String> mapLayers = new HashMap<>();
    public boolean isPhone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        /**
         * Retrieving the Intent extras for surfacing the map and define the same in generating the Map instance.
         */
        try {
            Intent activityIntent = getIntent();
            // getStringExtra returns null when the extra is absent, so MAP_KEY and MAP_MODE can
            // become null in place of their empty-string defaults.
            MAP_KEY = activityIntent.getStringExtra("MAP_KEY");

            // Missing coordinates fall back to 0.0, boxed into the Double fields.
            LATITUDE = activityIntent.getDoubleExtra("LATITUDE", 0D);
            LONGITUDE = activityIntent.getDoubleExtra("LONGITUDE", 0D);
            MAP_MODE = activityIntent.getStringExtra("MAP_MODE");
            withOldValues = activityIntent.getBooleanExtra("WITH_OLD_VALUES", false);
            isPhone = activityIntent.getBooleanExtra("IS_PHONE", false);

            // Must run after isPhone is read from the Intent, since it branches on that value.
            setPortraitOnlyOnPhone();

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Just set the logging level here for logger
        MapConfigInfo.updateDebugState(this.getApplicationContext(), this.getApplicationInfo());
        // 8 is above every Log level
        DLog.minLevel = (MapConfigInfo.isDebug || Log.isLoggable("TWCDLog", Log.DEBUG)) ? Log.DEBUG : 8;
        // MLog copies DLog's threshold, so both loggers switch on or off together.
        MLog.minLevel = DLog.minLevel;
        Log.d("TWCD", "dlog minLevel=" + DLog.minLevel);

        // On recreation the fragment manager restores existing fragments, so the map fragment is
        // added only on a first launch to avoid a duplicate.
        if (savedInstanceState == null) {
            showMapScreen();
        }

        setTitle(LayerUtil.getAppTitle(this.getApplicationContext()));

        boolean isDebug = MapConfigInfo.isDebug;

        findViewById(R.id.btn_done).setOnClickListener(this);

        // Keys are layer identifiers and values the labels shown for them.
        mapLayers.put("Radar", "Precipitation");
        mapLayers.put("RoadWeather", "Road Weather");
        mapLayers.put("Satellite", "Clouds");
        mapLayers.put("TemperatureLand", "Temperature");
        mapLayers.put("WindSpeed", "Wind");
        mapLayers.put("Snowfall", "Snowfall");
        mapLayers.put("RadarOverSatellite", "Precipitation and Clouds");
        mapLayers.put("Earthquakes", "Earthquakes");
        mapLayers.put("StormTracks", "Storm Tracks");
        mapLayers.put("Lightning", "Lightning");
        mapLayers.put("TropicalTracks", "Tropical Tracks");
        mapLayers.put("TrafficIncidents", "Traffic Alerts");
        mapLayers.put("TrafficFlows", "Traffic Flow");
        mapLayers.put("Flood", "Flood");
        mapLayers.put("Marine", "Marine");
        mapLayers.put("Other", "Other");
        mapLayers.put("Severe", "Torando/Severe");
        mapLayers.put("Tropical", "Tropical");
        mapLayers.put("Winter", "Winter");
    }

    /**
     * Turns on StrictMode with log-only penalties: all thread checks, plus VM leak and exposure
     * checks chosen by API level.
     */
    private void enableStrictModes() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());

        StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder()
                .penaltyLog();
        vmPolicyBuilder.detectLeakedSqlLiteObjects();

        int currentApiVersion = Build.VERSION.SDK_INT;
        // Each detector is guarded by the API level that introduced it, so older devices get only
        // the subset they support.
        if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            vmPolicyBuilder.detectActivityLeaks();
            vmPolicyBuilder.detectLeakedClosableObjects();
        }
        if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            vmPolicyBuilder.detectLeakedRegistrationObjects();
        }
        if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            vmPolicyBuilder.detectFileUriExposure();
        }
        if (currentApiVersion >= Build.VERSION_CODES.M) {
            vmPolicyBuilder.detectCleartextNetwork();
        }
        if (currentApiVersion >= Build.VERSION_CODES.O) {
            vmPolicyBuilder.detectContentUriWithoutPermission();
        }

        StrictMode.setVmPolicy(vmPolicyBuilder.build());
    }

    /**
     * checks the activity result code and relaunches the app.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PLAY_SERVICES) {
            // A result of 0 (RESULT_CANCELED) shows a toast and finishes the activity. Otherwise the
            // launch intent below restarts the app with CLEAR_TOP.
            if (resultCode == 0) {
                Toast.makeText(this, "Google Play Services must be updated.", Toast.LENGTH_SHORT).show();
                this.finish();
                // super is still called on the early-return path so the base handling runs in both
                // branches.
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            // getLaunchIntentForPackage returns null when the package has no launcher activity;
            // then nothing is restarted.
            Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            if (mStartActivity != null) {
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mStartActivity);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        int backStackEntryCount = mFragmentManager.getBackStackEntryCount();
    }

    @Override
    public void goToPreviousScreen() {
        FragmentManager fragmentManager = this.mFragmentManager;
        // Pops asynchronously; with settings on top this returns to the map, and with an empty
        // back stack it does nothing.
        fragmentManager.popBackStack();
    }

    @Override
    public void showMapSettingsScreen() {
        final String FRAGMENT_TAG = FD_MAP_SETTINGS_TAG;
        // An older settings fragment is removed in its own transaction first, so only one fragment
        // with this tag remains after the add.
        Fragment fragment = this.mFragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            this.mFragmentManager.beginTransaction().remove(fragment).commit();
        }
        FragmentTransaction fragmentTransaction = this.mFragmentManager.beginTransaction();
        Fragment mapFragment = mFragmentManager.findFragmentByTag(FD_MAP_VIEWER_TAG);
        if (mapFragment != null) {
            // The map is hidden, not removed, so its state survives while settings show, and
            // popping this transaction shows it again.
            fragmentTransaction.hide(mapFragment);
        }
        FDMapSettingsFragment fragmentFDMapSettings = new FDMapSettingsFragment();
        fragmentTransaction.add(getFragmentHolder(), fragmentFDMapSettings, FRAGMENT_TAG);
        // A back stack entry with no name lets back or the done button undo the whole hide-and-add
        // transaction.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Displays the maps page
     */
    private void showMapScreen() {
        // remove an existing fragment
        final String FRAGMENT_TAG = FD_MAP_VIEWER_TAG;
        Fragment fragment = this.mFragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            // Removing any earlier map fragment keeps a single fragment under this tag once the
            // new one is added.
            this.mFragmentManager.beginTransaction().remove(fragment).commit();
        }

        // start a new transaction
        FragmentTransaction fragmentTransaction = this.mFragmentManager.beginTransaction();

        // hide map settings fragment
        Fragment fdMapSettings = mFragmentManager.findFragmentByTag(FD_MAP_SETTINGS_TAG);
        if (fdMapSettings != null) {
            fragmentTransaction.hide(fdMapSettings);
        }

        // add the new map fragment to show
        FDMapFragment fragmentFDMap = new FDMapFragment();
        fragmentTransaction.add(getFragmentHolder(), fragmentFDMap, FRAGMENT_TAG);
        // Not added to the back stack, so back on the map screen finishes the activity instead of
        // leaving an empty holder.
        fragmentTransaction.commit();
    }

    /**
     * One container shared by the map and settings fragments.
     */
    private int getFragmentHolder() {
        return R.id.fragment_content_holder;
    }

    @Override
    public void onClick(View view) {
        // Only the done button is handled; it behaves exactly like pressing back.
        if (view.getId() == R.id.btn_done) {
            this.onBackPressed();
        }
    }

    protected void setPortraitOnlyOnPhone() {
        // Orientation is locked only on phones; otherwise the system's choice stands.
        if (!isPhone) {
            return;
        }

        // Any exception from the orientation request is printed and ignored, leaving the current
        // orientation in place.
        try {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
