/*
 * Converts the download units that a product type group yields for one time into a single
 * TileRequest for a layer drawn as one image. The request covers the whole world rather than
 * individual tiles.
 */
package com.weather.pangea.layer.image;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.TileDownloadUnit;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestBuilder;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * A simple factory class for building a TileRequest object for requesting images.
 */
final class NonTiledRequestFactory {

    private NonTiledRequestFactory() {}

    @SuppressWarnings("ConstantConditions")
    @CheckForNull
    static TileRequest createRequest(ProductTypeGroup primaryProductTypeGroup,
                                     Layer layer,
                                     long time) {
        List<ProductDownloadUnit> downloadUnits = primaryProductTypeGroup.createDownloadRequest(time);
        // Returning null signals that there is nothing to download; NonTiledRequester then leaves
        // its state unchanged.
        if (downloadUnits.isEmpty()) {
            return null;
        } else {
            Collection<TileDownloadUnit> tileDownloads = new ArrayList<>(downloadUnits.size());

            for (ProductDownloadUnit downloadUnit : downloadUnits) {
                // Each product unit gets its own TileDownloadUnit, keyed by that unit's request
                // time, so one request can carry several products.
                tileDownloads.add(new TileDownloadUnit(downloadUnit.getRequestTime(),
                                                       Collections.singletonList(downloadUnit),
                                                       0));

            }

            // The request is tagged with the layer id, so setLayer must have been called on the
            // requester beforehand.
            return new TileRequestBuilder(layer.getId(), new ScreenBounds(LatLngBounds.WORLD, 0))
                .addAllTilesToDownload(tileDownloads)
                .build();
        }
    }
}
