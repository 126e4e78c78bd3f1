package com.weather.pangea.mapbox;

/**
 * Something whose style layers are kept in a {@link LayerGroup}, so the map can order, show and
 * hide them as one.
 */
public interface LayerGroupHolder {

    LayerGroup getLayerGroup();
}
