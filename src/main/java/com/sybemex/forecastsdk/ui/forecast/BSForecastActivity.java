/*
 * Chooses between a forecast screen and an alerts inbox from the "moduleType" intent extra and the
 * forecast controller's isUsingVelocity flag, and hosts the chosen fragment. It also sets up
 * edge-to-edge drawing with a toolbar padded clear of the system bars and any display cutout. As
 * the location delegate, it keeps an "active" flag in shared preferences, forwards permission
 * results to GPSManager and opens the map activity when asked.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewGroupCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.core.BaseActivity;
import com.sybemex.forecastsdk.interfaces.BSLocationDelegate;
import com.sybemex.forecastsdk.ui.baronalerts.BSAlertsInboxFragment;
import com.sybemex.forecastsdk.ui.maps.BSMapboxActivity;

//Displays the forecast or the alerts inbox, depending on the requested module type
public class BSForecastActivity extends BaseActivity implements BSLocationDelegate {
    public enum AllowedModuleType {
        FORECAST_ONLY,
        ALERTS_ONLY,
        BOTH
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enabled before super.onCreate so the window is set to draw behind the system bars before
        // any content is attached.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bsforecast);
        // Makes insets reach child views the same way on older and newer API levels.
        ViewGroupCompat.installCompatInsetsDispatch(findViewById(R.id.main));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(true);

        // Only left, top and right insets pad the toolbar; returning CONSUMED keeps these insets
        // from reaching its children.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(insets.left, insets.top, insets.right, 0);
            return WindowInsetsCompat.CONSUMED;
        });


        // Null when the extra is missing, which falls to the inbox branch with inboxOnly set to 0.
        AllowedModuleType moduleType = (AllowedModuleType) getIntent().getSerializableExtra("moduleType");
        Fragment fragment = null;
        // Only on a fresh start; after recreation the fragment manager restores the earlier
        // fragment, so adding again would duplicate it.
        if (savedInstanceState == null) {
            // The forecast needs both the flag and a matching type, e.g. FORECAST_ONLY with the
            // flag off still shows the inbox, with inboxOnly 0.
            if (BaronForecast.getInstance().isUsingVelocity() && (moduleType == AllowedModuleType.FORECAST_ONLY || moduleType == AllowedModuleType.BOTH)) {
                BSForecastFragment bsFragment = new BSForecastFragment();
                bsFragment.setDelegate(this);
                fragment = bsFragment;
                getSupportFragmentManager().beginTransaction().add(R.id.initial_fragment, fragment).commit();
            } else {
                fragment = new BSAlertsInboxFragment();
                Bundle args = new Bundle();
                args.putInt("inboxOnly", moduleType == AllowedModuleType.ALERTS_ONLY ? 1 : 0);
                args.putInt("allowDone", 1);
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.initial_fragment, fragment).commit();
            }
        }
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GPSManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //BSLocationDelegate
    @Override
    public boolean isRunning() {
        // The preference file is named after this activity's local class name; when the key is
        // absent the activity counts as running.
        SharedPreferences sp = getSharedPreferences(this.getLocalClassName(), Context.MODE_PRIVATE);
        return sp.getBoolean("active", true);
    }

    @Override
    public void setRunning() {
        SharedPreferences sp = getSharedPreferences(this.getLocalClassName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("active", true);
        // commit writes synchronously, so a following isRunning call reads the new value.
        spe.commit();
    }

    @Override
    public void stopRunning() {
        SharedPreferences sp = getSharedPreferences(this.getLocalClassName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("active", false);
        spe.commit();
    }

    @Override
    public void radarViewMapButtonPressed() {
        Intent intent = new Intent(this, BSMapboxActivity.class);
        startActivity(intent);
    }
}
