// Stand-in for Mapbox Maps v11's AnnotationType (the SDK is not served here): the kind of annotations a manager holds.
package com.mapbox.maps.plugin.annotation;

public enum AnnotationType {
    PointAnnotation
}
