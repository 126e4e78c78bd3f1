package com.weather.pangea.layer;

/**
 * What a layer failed to get.
 */
public enum FailureType {
    /** The product info (times and metadata) could not be fetched. */
    PRODUCT_INFO_RETRIEVAL,
    /** Tile or image data could not be fetched. */
    TILE_RETRIEVAL
}
