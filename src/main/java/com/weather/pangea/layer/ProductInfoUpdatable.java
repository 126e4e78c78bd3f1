package com.weather.pangea.layer;

import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Map;

/**
 * A layer that takes new product info (times and metadata) as it is fetched.
 */
public interface ProductInfoUpdatable {

    void updateProductInfo(Map<ProductIdentifier, ProductInfo> productInfo);
}
