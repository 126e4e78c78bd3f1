// Stand-in for Mapbox Maps v11's PointAnnotation (the SDK is not served here): a marker at a point, with its icon.
// Nothing is drawn.
package com.mapbox.maps.plugin.annotation.generated;

import android.graphics.Bitmap;

import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.annotation.Annotation;

public final class PointAnnotation extends Annotation<Point> {
    final Point point;
    final Bitmap iconImage;

    PointAnnotation(PointAnnotationOptions options) {
        point = options.point;
        iconImage = options.iconImage;
    }
}
