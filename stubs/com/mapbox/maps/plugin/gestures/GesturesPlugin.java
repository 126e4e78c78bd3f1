// Stand-in for Mapbox Maps v11's GesturesPlugin (the SDK is not served here): a tap or long press on the map view
// goes to the click or long-click listeners, in the order added, with the coordinate under the finger, until one
// consumes it. The stand-in has no pan, pitch or rotate gestures.
package com.mapbox.maps.plugin.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.ScreenCoordinate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GesturesPlugin {
    private final List<OnMapClickListener> clickListeners = new CopyOnWriteArrayList<>();
    private final List<OnMapLongClickListener> longClickListeners = new CopyOnWriteArrayList<>();
    private final GestureDetector detector;

    public GesturesPlugin(MapView mapView) {
        MapboxMap map = mapView.getMapboxMap();
        detector = new GestureDetector(mapView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Point point = map.coordinateForPixel(new ScreenCoordinate(e.getX(), e.getY()));
                for (OnMapClickListener listener : clickListeners) {
                    if (listener.onMapClick(point)) {
                        break;
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Point point = map.coordinateForPixel(new ScreenCoordinate(e.getX(), e.getY()));
                for (OnMapLongClickListener listener : longClickListeners) {
                    if (listener.onMapLongClick(point)) {
                        break;
                    }
                }
            }
        });
    }

    public void setPitchEnabled(boolean enabled) {
    }

    public void setRotateEnabled(boolean enabled) {
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    /** Annotation managers see a tap before the map's own click listeners. */
    public void addAnnotationClickListener(OnMapClickListener listener) {
        clickListeners.add(0, listener);
    }

    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListeners.add(listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
