// Stand-in for Mapbox Maps v11's GeoJsonSource (the SDK is not served here): a source known by its id.
package com.mapbox.maps.extension.style.sources.generated;

public class GeoJsonSource {
    private final String sourceId;

    private GeoJsonSource(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public static class Builder {
        private final String sourceId;

        public Builder(String sourceId) {
            this.sourceId = sourceId;
        }

        public GeoJsonSource build() {
            return new GeoJsonSource(sourceId);
        }
    }
}
