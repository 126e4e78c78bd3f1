// Stand-in for Mapbox Maps v11's CameraBoundsOptions (the SDK is not served here): the zoom range the camera keeps to.
package com.mapbox.maps;

public final class CameraBoundsOptions {
    final Double minZoom;
    final Double maxZoom;

    private CameraBoundsOptions(Double minZoom, Double maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    public static final class Builder {
        private Double minZoom;
        private Double maxZoom;

        public Builder minZoom(double minZoom) {
            this.minZoom = minZoom;
            return this;
        }

        public Builder maxZoom(double maxZoom) {
            this.maxZoom = maxZoom;
            return this;
        }

        public CameraBoundsOptions build() {
            return new CameraBoundsOptions(minZoom, maxZoom);
        }
    }
}
