package com.calvabex.wsimapsdk.utli;

import android.content.Context;

import com.calvabex.wsimapsdk.MapActivity;

/**
 * Layer names and titles of the map screens.
 */
public class LayerUtil {
    /**
     * The layer the map shows, a key of MapActivity.mapLayers.
     */
    public static String selectedLayer = "Radar";

    private LayerUtil() {
    }

    /**
     * The map screen's title: the app's name.
     */
    public static String getAppTitle(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The display name of a layer key; the key itself when the map knows no name for it.
     */
    public static String getLayerDisplayName(String layerKey) {
        String name = MapActivity.mapLayers.get(layerKey);
        return name == null ? layerKey : name;
    }
}
