/*
 * Carries a layer and its product info keyed by product identifier, both required.
 */
package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Map;

/**
 * Posted when a layer receives new product info.
 */
public class LayerProductInfoChangedEvent {

    private final Layer layer;
    private final Map<ProductIdentifier, ProductInfo> productInfo;

    public LayerProductInfoChangedEvent(Layer layer, Map<ProductIdentifier, ProductInfo> productInfo) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
        // The map is stored as given, not copied, so changes the caller later makes to it show
        // through getProductInfo.
        this.productInfo = Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
    }

    public Layer getLayer() {
        return layer;
    }

    public Map<ProductIdentifier, ProductInfo> getProductInfo() {
        return productInfo;
    }
}
