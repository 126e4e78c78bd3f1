package com.calvabex.sybemex;

import com.sybemex.forecastsdk.ui.maps.BSMapboxFragment;

/**
 * The SDK's radar map inside the app's main screen; the header's radar settings button opens its
 * layer chooser.
 */
public class BaronRadarFragment extends BSMapboxFragment {
    public void showMapLayers() {
        showMapLayersActivity(0);
    }
}
