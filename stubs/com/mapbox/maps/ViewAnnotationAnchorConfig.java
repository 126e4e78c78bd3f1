// Stand-in for Mapbox Maps v11's ViewAnnotationAnchorConfig (the SDK is not served here): an anchor and its offset.
package com.mapbox.maps;

public final class ViewAnnotationAnchorConfig {
    private final ViewAnnotationAnchor anchor;
    private final double offsetY;

    private ViewAnnotationAnchorConfig(ViewAnnotationAnchor anchor, double offsetY) {
        this.anchor = anchor;
        this.offsetY = offsetY;
    }

    public static final class Builder {
        private ViewAnnotationAnchor anchor;
        private double offsetY;

        public Builder anchor(ViewAnnotationAnchor anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder offsetY(double offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public ViewAnnotationAnchorConfig build() {
            return new ViewAnnotationAnchorConfig(anchor, offsetY);
        }
    }
}
