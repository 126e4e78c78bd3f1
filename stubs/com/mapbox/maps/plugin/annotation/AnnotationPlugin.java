// Stand-in for Mapbox Maps v11's AnnotationPlugin (the SDK is not served here): makes annotation managers; point
// annotations are the only kind the code asks for.
package com.mapbox.maps.plugin.annotation;

import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;

public final class AnnotationPlugin {
    private final MapView mapView;

    public AnnotationPlugin(MapView mapView) {
        this.mapView = mapView;
    }

    public PointAnnotationManager createAnnotationManager(AnnotationType type, AnnotationConfig config) {
        return new PointAnnotationManager(mapView);
    }
}
