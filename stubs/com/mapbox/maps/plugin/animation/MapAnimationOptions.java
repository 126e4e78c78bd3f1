// Stand-in for Mapbox Maps v11's MapAnimationOptions (the SDK is not served here): how long a camera animation runs.
package com.mapbox.maps.plugin.animation;

public final class MapAnimationOptions {
    final Long duration;

    private MapAnimationOptions(Long duration) {
        this.duration = duration;
    }

    public static final class Builder {
        private Long duration;

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public MapAnimationOptions build() {
            return new MapAnimationOptions(duration);
        }
    }
}
