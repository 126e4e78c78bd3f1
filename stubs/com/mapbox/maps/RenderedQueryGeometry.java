// Stand-in for Mapbox Maps v11's RenderedQueryGeometry (the SDK is not served here): where on the view to look for
// rendered features.
package com.mapbox.maps;

public final class RenderedQueryGeometry {
    private final ScreenCoordinate screenCoordinate;

    public RenderedQueryGeometry(ScreenCoordinate screenCoordinate) {
        this.screenCoordinate = screenCoordinate;
    }
}
