// Stand-in for Mapbox Maps v11's MapView (the SDK is not served here): a plain view that draws nothing of a map.
// It holds the map (camera, style), the gestures, compass and annotation plugins by their ids, and the view
// annotations; taps and long presses reach the map's click listeners at the coordinate under the finger.
package com.mapbox.maps;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.compass.CompassPlugin;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.viewannotation.ViewAnnotationManager;

import java.util.HashMap;
import java.util.Map;

public class MapView extends View {
    private final MapboxMap mapboxMap = new MapboxMap(this);
    private final Map<String, Object> plugins = new HashMap<>();
    private final GesturesPlugin gestures;
    private final ViewAnnotationManager viewAnnotationManager;

    public MapView(Context context) {
        super(context);
        gestures = new GesturesPlugin(this);
        plugins.put("MAPBOX_GESTURES_PLUGIN_ID", gestures);
        plugins.put("MAPBOX_COMPASS_PLUGIN_ID", new CompassPlugin());
        plugins.put("MAPBOX_ANNOTATION_PLUGIN_ID", new AnnotationPlugin(this));
        viewAnnotationManager = new ViewAnnotationManager(this);
    }

    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    /** The plugin with this id, or null for an id the stand-in has no plugin for. */
    @SuppressWarnings("unchecked")
    public <T> T getPlugin(String id) {
        return (T) plugins.get(id);
    }

    public ViewAnnotationManager getViewAnnotationManager() {
        return viewAnnotationManager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
