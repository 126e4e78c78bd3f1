// Stand-in for Mapbox Maps v11's PointAnnotation (the SDK is not served here): a marker at a point. The code makes
// none through the stand-in's calls.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.annotation.Annotation;

public final class PointAnnotation extends Annotation<Point> {
    private PointAnnotation() {
    }
}
