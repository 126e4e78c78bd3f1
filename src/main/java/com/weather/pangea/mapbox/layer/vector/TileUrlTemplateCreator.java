package com.weather.pangea.mapbox.layer.vector;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collection;
import java.util.List;

/**
 * Creates the tile URL templates of a data vector tile layer's sources from the product's data URL
 * and the request times. Supplied by the user of the layer, since only it knows the server's URL
 * scheme.
 */
public interface TileUrlTemplateCreator {

    /**
     * @return one list of URL templates (with {z}, {x} and {y}) per source to show; each list
     *     needs at least one template
     */
    List<List<String>> getUrlTemplates(ProductInfo productInfo, Collection<RequestTime> requestTimes);
}
