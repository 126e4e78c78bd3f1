package com.weather.pangea.mapbox;

import com.mapbox.mapboxsdk.style.layers.Layer;

import java.util.Collection;

/**
 * Creates the style layers that draw one vector tile source. Supplied by the user of a vector tile
 * layer, since only it knows the data's source layers and style.
 */
public interface LayerGroupFiller {

    /**
     * @param sourceId the id of the vector source the layers draw
     * @param minLevelOfDetail the lowest zoom the source has data for
     * @param maxLevelOfDetail the highest zoom the source has data for
     * @return new layers, bottom first, each with a unique id
     */
    Collection<Layer> createLayers(String sourceId, int minLevelOfDetail, int maxLevelOfDetail);
}
