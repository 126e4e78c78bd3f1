// Stand-in for Mapbox Maps v11's OnPointAnnotationClickListener (the SDK is not served here).
package com.mapbox.maps.plugin.annotation.generated;

public interface OnPointAnnotationClickListener {
    boolean onAnnotationClick(PointAnnotation annotation);
}
