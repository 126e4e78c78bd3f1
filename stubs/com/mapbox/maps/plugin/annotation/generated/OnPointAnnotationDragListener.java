// Stand-in for Mapbox Maps v11's OnPointAnnotationDragListener (the SDK is not served here).
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.maps.plugin.annotation.Annotation;

public interface OnPointAnnotationDragListener {
    void onAnnotationDragStarted(Annotation<?> annotation);

    void onAnnotationDrag(Annotation<?> annotation);

    void onAnnotationDragFinished(Annotation<?> annotation);
}
