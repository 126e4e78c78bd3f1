/*
 * Lets a FeatureLoadingBucket decide tile downloads: a download is needed exactly when the bucket
 * reports a load is needed for that request time and tile.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileRequestFilterer;

class LoadingBucketTileRequestFilterer<UserDataT>
    implements TileRequestFilterer<UserDataT> {
    private final FeatureLoadingBucket loadingBucket;

    LoadingBucketTileRequestFilterer(final FeatureLoadingBucket loadingBucket) {
        this.loadingBucket = loadingBucket;
    }

    @Override
    public boolean isDownloadNeeded(final TileDownloadParameters parameters,
                                    final UserDataT userData) {
        return this.loadingBucket.isLoadNeeded(parameters.getTileRequestTime(),
            parameters.getTile());
    }
}
