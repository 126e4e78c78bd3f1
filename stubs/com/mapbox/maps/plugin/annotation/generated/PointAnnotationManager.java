// Stand-in for Mapbox Maps v11's PointAnnotationManager (the SDK is not served here): keeps the markers the code
// creates and deletes; nothing is drawn. A tap on the map that falls on a marker's icon (the newest first) goes to
// the click listeners before the map's own click listeners; drags are not made.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.maps.MapView;
import com.mapbox.maps.ScreenCoordinate;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PointAnnotationManager {
    private final List<PointAnnotation> annotations = new CopyOnWriteArrayList<>();
    private final List<OnPointAnnotationClickListener> clickListeners = new CopyOnWriteArrayList<>();

    public PointAnnotationManager(MapView mapView) {
        GesturesPlugin gestures = mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
        gestures.addAnnotationClickListener(point -> {
            ScreenCoordinate tap = mapView.getMapboxMap().pixelForCoordinate(point);
            for (int i = annotations.size() - 1; i >= 0; i--) {
                PointAnnotation annotation = annotations.get(i);
                ScreenCoordinate at = mapView.getMapboxMap().pixelForCoordinate(annotation.point);
                int half = annotation.iconImage == null ? 0 : Math.max(annotation.iconImage.getWidth(), annotation.iconImage.getHeight()) / 2;
                if (Math.abs(at.getX() - tap.getX()) <= half && Math.abs(at.getY() - tap.getY()) <= half) {
                    for (OnPointAnnotationClickListener listener : clickListeners) {
                        if (listener.onAnnotationClick(annotation)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        });
    }

    public PointAnnotation create(PointAnnotationOptions options) {
        PointAnnotation annotation = new PointAnnotation(options);
        annotations.add(annotation);
        return annotation;
    }

    public void delete(PointAnnotation annotation) {
        annotations.remove(annotation);
    }

    public void setIconAllowOverlap(Boolean iconAllowOverlap) {
    }

    public void setIconIgnorePlacement(Boolean iconIgnorePlacement) {
    }

    public void addClickListener(OnPointAnnotationClickListener listener) {
        clickListeners.add(listener);
    }

    public void addDragListener(OnPointAnnotationDragListener listener) {
    }

    public void deleteAll() {
        annotations.clear();
    }
}
