// Stand-in for Mapbox Maps v11's PointAnnotationOptions (the SDK is not served here): where a marker goes and its
// icon.
package com.mapbox.maps.plugin.annotation.generated;

import android.graphics.Bitmap;

import com.mapbox.geojson.Point;

public final class PointAnnotationOptions {
    Point point;
    Bitmap iconImage;

    public PointAnnotationOptions withPoint(Point point) {
        this.point = point;
        return this;
    }

    public PointAnnotationOptions withIconImage(Bitmap iconImage) {
        this.iconImage = iconImage;
        return this;
    }
}
