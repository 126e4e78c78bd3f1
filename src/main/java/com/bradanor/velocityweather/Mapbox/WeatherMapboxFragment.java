/*
 * Creates a map view and wraps it in a WeatherMapbox tied to the view lifecycle's coroutine scope.
 * Listeners passed to getMapAsync before the style loads are queued, then each is called once, in
 * order, when it loads; later listeners run at once. Destroying the view invalidates the map and
 * clears the loaded flag.
 */
package com.bradanor.velocityweather.Mapbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;

import com.mapbox.maps.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment holding a map view and its WeatherMapbox. Callers wait for the map with getMapAsync:
 * the listener runs once the map's style has loaded (at once when it already has).
 */
public class WeatherMapboxFragment extends Fragment {
    private MapView mapView;
    private WeatherMapbox weatherMapbox;
    private boolean loaded = false;
    private final List<WeatherMapbox.OnWeatherMapLoadListener> pending = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mapView = new MapView(requireContext());
        return mapView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is reset because a recreated view brings a new map whose style hasn't loaded yet.
        loaded = false;
        weatherMapbox = new WeatherMapbox(mapView, requireContext(), LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()));
        // The map is captured so that a style callback from an earlier view's map, arriving after
        // recreation, finds a different weatherMapbox and does nothing.
        WeatherMapbox map = weatherMapbox;
        mapView.getMapboxMap().getStyle(style -> {
            if (map != weatherMapbox) {
                return;
            }
            // The flag is set before the listeners run, so a getMapAsync call made from inside one
            // runs at once instead of queuing.
            loaded = true;
            List<WeatherMapbox.OnWeatherMapLoadListener> listeners = new ArrayList<>(pending);
            pending.clear();
            for (WeatherMapbox.OnWeatherMapLoadListener listener : listeners) {
                listener.onMapLoaded(map);
            }
        });
    }

    public void getMapAsync(WeatherMapbox.OnWeatherMapLoadListener listener) {
        // After onDestroyView the map is null and loaded is false, so listeners wait for the next
        // view's style.
        if (loaded && weatherMapbox != null) {
            listener.onMapLoaded(weatherMapbox);
        } else {
            pending.add(listener);
        }
    }

    public WeatherMapbox getWeatherMap() {
        return weatherMapbox;
    }

    @Override
    public void onDestroyView() {
        if (weatherMapbox != null) {
            weatherMapbox.invalidate();
            weatherMapbox = null;
        }
        loaded = false;
        mapView = null;
        super.onDestroyView();
    }
}
