// Stand-in for Mapbox Maps v11's AnnotatedFeature (the SDK is not served here): what a view annotation is tied to.
package com.mapbox.maps;

import com.mapbox.geojson.Geometry;

public final class AnnotatedFeature {
    private final Geometry geometry;

    private AnnotatedFeature(Geometry geometry) {
        this.geometry = geometry;
    }

    public static AnnotatedFeature valueOf(Geometry geometry) {
        return new AnnotatedFeature(geometry);
    }
}
