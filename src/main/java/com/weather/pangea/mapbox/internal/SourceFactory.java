package com.weather.pangea.mapbox.internal;

import com.mapbox.mapboxsdk.style.sources.TileSet;
import com.mapbox.mapboxsdk.style.sources.VectorSource;
import com.weather.pangea.geom.LatLngBounds;

/**
 * Creates the Mapbox sources of vector tile layers.
 */
public class SourceFactory {

    private static final String TILE_JSON_VERSION = "2.1.0";

    /**
     * @param urlTemplates tile url templates with {z}, {x} and {y}; several spread the load
     */
    public VectorSource createVectorSource(String id, int minZoom, int maxZoom, LatLngBounds bounds,
                                           String[] urlTemplates) {
        TileSet tileSet = new TileSet(TILE_JSON_VERSION, urlTemplates);
        tileSet.setMinZoom(minZoom);
        tileSet.setMaxZoom(maxZoom);
        // TileJSON bounds are west, south, east, north.
        tileSet.setBounds((float) bounds.getSouthWest().getLongitude(), (float) bounds.getSouthWest().getLatitude(),
                (float) bounds.getNorthEast().getLongitude(), (float) bounds.getNorthEast().getLatitude());
        return new VectorSource(id, tileSet);
    }
}
