/*
 * Shows the active location's daily forecast and passes the radar button to a delegate. onResume
 * marks the delegate running, subscribes to active-location changes and loads; onPause undoes
 * both, so changes are heard only while the screen is in front. Each load takes a generation
 * number so that a forecast arriving after a newer load has started is ignored.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManagerListener;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.interfaces.BSLocationDelegate;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.TimeZone;

/**
 * The daily forecast of the active location, with a button to the radar map. The forecast is
 * fetched each time the screen resumes and when the active location changes.
 */
public class BSForecastFragment extends Fragment {
    /**
     * Optional; the host sets it to get the running flag and radar taps. Every use checks it for
     * null first.
     */
    private BSLocationDelegate delegate;
    private ForecastView forecastView;
    private TextView locationName;
    private TextView status;
    /**
     * Raised by every load; the fetch callback compares its own copy with it.
     */
    private int loadGeneration;

    /**
     * Only a change of the active location reloads; a selection change does nothing on this
     * screen.
     */
    private final BSActiveLocationManagerListener activeListener = new BSActiveLocationManagerListener() {
        @Override
        public void activeLocationChanged(BSLocationModel activeLocation) {
            load();
        }

        @Override
        public void selectedLocationChanged(BSLocationModel selectedLocation) {
        }
    };

    public void setDelegate(BSLocationDelegate delegate) {
        this.delegate = delegate;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bs_forecast, container, false);
        locationName = view.findViewById(R.id.bs_forecast_location);
        status = view.findViewById(R.id.bs_forecast_status);
        Button radar = view.findViewById(R.id.bs_forecast_radar);
        radar.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.radarViewMapButtonPressed();
            }
        });
        FrameLayout holder = view.findViewById(R.id.bs_forecast_container);
        forecastView = new ForecastView(requireContext(), null);
        holder.addView(forecastView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.setRunning();
        }
        // Registered here and removed in onPause, so each resume adds exactly one registration.
        BSActiveLocationManager.getInstance().addLocationChangeListener(activeListener);
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        BSActiveLocationManager.getInstance().removeLocationChangeListener(activeListener);
        if (delegate != null) {
            delegate.stopRunning();
        }
    }

    private void load() {
        // Raised before the null check, so an in-flight answer for the previous location is
        // dropped even when no location is active now.
        final int generation = ++loadGeneration;
        BSLocationModel location = BSActiveLocationManager.getInstance().getActiveLocation();
        if (location == null) {
            locationName.setText("");
            status.setText(R.string.bs_forecast_no_location);
            return;
        }
        locationName.setText(location.getNickName());
        status.setText(R.string.bs_forecast_loading);
        BaronForecast.getInstance().fetchDailyForecast(location, (forecasts, error) -> {
            if (getView() == null || generation != loadGeneration) {
                return;
            }
            // A null or empty result shows the unavailable text and leaves the forecast view's
            // earlier content in place.
            if (forecasts == null || forecasts.isEmpty()) {
                status.setText(getString(R.string.bs_forecast_unavailable));
                return;
            }
            status.setText("");
            // Uses the location's own zone when known, else the device's; TimeZone.getTimeZone
            // gives GMT for an id it does not know.
            TimeZone zone = location.getTimezone() != null ? TimeZone.getTimeZone(location.getTimezone()) : TimeZone.getDefault();
            forecastView.updateData(forecasts, zone);
        });
    }
}
