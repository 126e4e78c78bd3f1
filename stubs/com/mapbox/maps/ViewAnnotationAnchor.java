// Stand-in for Mapbox Maps v11's ViewAnnotationAnchor (the SDK is not served here): which side of a view
// annotation points at its feature.
package com.mapbox.maps;

public enum ViewAnnotationAnchor {
    BOTTOM
}
