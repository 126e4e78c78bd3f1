// Stand-in for Mapbox Maps v11's CameraOptions (the SDK is not served here): a camera change; what is left unset
// stays as it is.
package com.mapbox.maps;

import com.mapbox.geojson.Point;

public final class CameraOptions {
    final Point center;
    final Double zoom;
    final EdgeInsets padding;

    private CameraOptions(Point center, Double zoom, EdgeInsets padding) {
        this.center = center;
        this.zoom = zoom;
        this.padding = padding;
    }

    public static final class Builder {
        private Point center;
        private Double zoom;
        private EdgeInsets padding;

        public Builder center(Point center) {
            this.center = center;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder padding(EdgeInsets padding) {
            this.padding = padding;
            return this;
        }

        public CameraOptions build() {
            return new CameraOptions(center, zoom, padding);
        }
    }
}
