// Stand-in for Mapbox Maps v11's ScreenCoordinate (the SDK is not served here): a point on the map view in pixels.
package com.mapbox.maps;

public final class ScreenCoordinate {
    final double x;
    final double y;

    public ScreenCoordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
