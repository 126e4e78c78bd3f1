package com.weather.pangea.model.tile;

import com.weather.pangea.geom.LatLngBounds;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Describes where a product's tiles come from, which zoom levels they cover and their validity
 * window. Times are in milliseconds.
 */
public interface ProductMetaData {

    /**
     * Sentinel for getValidForward meaning no forward limit. It is ProductMetaDataBuilder's
     * default.
     */
    long INFINITE_VALIDITY = -1L;

    /**
     * @return Not null
     */
    String getDataUrl();

    /**
     * @return Can be null
     */
    @CheckForNull String getCoverageUrl();

    /**
     * @return Can be null
     */
    @CheckForNull String getDetailsUrl();

    /**
     * @return Not null. Can be {@link LatLngBounds#WORLD}.
     */
    LatLngBounds getCoverageBounds();

    /**
     * @return The time duration in milliseconds which a product should requeried
     */
    long getRefreshTimeMs();

    /**
     * @return The time interval in milliseconds in the past where the product is valid
     */
    long getValidBackward();

    /**
     * @return The time interval in milliseconds in the future where the product is valid
     */
    long getValidForward();

    /**
     * @return The minimum zoom of the data
     */
    int getMinimumLevelOfDetail();

    /**
     * @return The maximum zoom of the data
     */
    int getMaximumLevelOfDetail();

    /**
     * @return A list of zoom level to use to render the product. Cannot be null and contain values
     *     less than the minimum and maximum zoom values.
     */
    List<Integer> getPyramid();

    /**
     * @return The width in pixel of a tile
     */
    int getTileWidth();

    /**
     * @return The height in pixel of a tile
     */
    int getTileHeight();

}
