// Stand-in for Mapbox Maps v11's PointAnnotationManager (the SDK is not served here). The code adds no markers
// through it and nothing is drawn, so no marker can be clicked or dragged and there is none to delete.
package com.mapbox.maps.plugin.annotation.generated;

public final class PointAnnotationManager {
    public void setIconAllowOverlap(Boolean iconAllowOverlap) {
    }

    public void setIconIgnorePlacement(Boolean iconIgnorePlacement) {
    }

    public void addClickListener(OnPointAnnotationClickListener listener) {
    }

    public void addDragListener(OnPointAnnotationDragListener listener) {
    }

    public void deleteAll() {
    }
}
