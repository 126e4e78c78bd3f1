package com.calvabex.sybemex;

import android.content.Context;
import android.content.Intent;

import com.sybemex.forecastsdk.interfaces.BSLocationDelegate;
import com.sybemex.forecastsdk.ui.forecast.BSForecastFragment;
import com.sybemex.forecastsdk.ui.maps.BSMapboxActivity;

/**
 * The forecast screen of the SDK inside the app's main screen. It is its own delegate: the radar
 * button opens the SDK's map screen.
 */
public class BaronForeCastFragment extends BSForecastFragment implements BSLocationDelegate {
    public BaronForeCastFragment() {
        setDelegate(this);
    }

    @Override
    public boolean isRunning() {
        return requireContext().getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE).getBoolean("active", true);
    }

    @Override
    public void setRunning() {
        requireContext().getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE).edit().putBoolean("active", true).apply();
    }

    @Override
    public void stopRunning() {
        requireContext().getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE).edit().putBoolean("active", false).apply();
    }

    @Override
    public void radarViewMapButtonPressed() {
        startActivity(new Intent(requireContext(), BSMapboxActivity.class));
    }
}
