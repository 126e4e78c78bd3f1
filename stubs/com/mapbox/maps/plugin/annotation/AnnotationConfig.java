// Stand-in for Mapbox Maps v11's AnnotationConfig (the SDK is not served here): a manager's layer settings; the
// code passes none.
package com.mapbox.maps.plugin.annotation;

public final class AnnotationConfig {
    private AnnotationConfig() {
    }
}
