// Stand-in for Mapbox Maps v11's EdgeInsets (the SDK is not served here): the camera padding in pixels.
package com.mapbox.maps;

public final class EdgeInsets {
    final double top;
    final double left;
    final double bottom;
    final double right;

    public EdgeInsets(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}
