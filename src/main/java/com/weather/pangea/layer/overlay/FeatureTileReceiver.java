/*
 * Receives batches of tile download results and forwards each one, by status, to a
 * DataFeatureLayer through a Handler, so the layer's callbacks run on the handler's thread. For
 * loaded tiles each feature is first linked to the layer and given freshly computed values on the
 * thread that delivered the results.
 */
package com.weather.pangea.layer.overlay;

import android.os.Handler;

import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.model.feature.Feature;

import java.util.Collection;

/**
 * Handles what happens when features are received.
 */
class FeatureTileReceiver implements TileReceiver<Collection<Feature>, String> {
    private final DataFeatureLayer layer;
    private final FeatureComputer featureComputer;
    /**
     * Every layer callback is posted through this handler rather than called directly.
     */
    private final Handler handler;

    FeatureTileReceiver(final DataFeatureLayer layer, final FeatureComputer featureComputer,
                        final Handler handler) {
        this.layer = layer;
        this.featureComputer = featureComputer;
        this.handler = handler;
    }

    @Override
    public void onCompletion(final Collection<TileResult<Collection<Feature>>> results, final TileRequest request, final String s) {
        // Each result in the batch is dispatched on its own, so one batch can mix loaded, failed,
        // empty and unavailable tiles.
        for (final TileResult<Collection<Feature>> result : results) {
            final TileDownloadParameters tileDownloaded = result.getTileDownloaded();
            switch (result.getStatus()) {
                case COMPLETE:
                    onMapTileDataLoaded(result, tileDownloaded);
                    break;
                case FAILED:
                    onMapTileDataError(tileDownloaded);
                    break;
                case NO_DATA:
                    onMapTileDataEmpty(tileDownloaded);
                    break;
                case UNAVAILABLE:
                    onMapTileDataUnavailable(tileDownloaded);
                    break;
            }
        }
    }

    private void onMapTileDataLoaded(final TileResult<Collection<Feature>> result, final TileDownloadParameters tileDownloaded) {
        final Collection<Feature> features = result.getTileData();
        // Unlike FeatureLayer.computeValues, values are recomputed here even when a feature
        // already has them.
        for (final Feature feature : features) {
            feature.setLayer(this.layer);
            feature.setComputed(this.featureComputer.compute(feature));
        }
        // The features collection itself is passed to the layer, together with the tile's request
        // time and tile.
        this.handler.post(() -> {
            FeatureTileReceiver.this.layer.onMapTileDataLoaded(
                features, tileDownloaded.getTileRequestTime(), tileDownloaded.getTile());
        });
    }

    private void onMapTileDataError(final TileDownloadParameters tileDownloaded) {
        this.handler.post(() -> {
            FeatureTileReceiver.this.layer.onMapTileDataError(
                tileDownloaded.getTileRequestTime(), tileDownloaded.getTile());
        });
    }

    private void onMapTileDataEmpty(final TileDownloadParameters tileDownloaded) {
        this.handler.post(() -> {
            FeatureTileReceiver.this.layer.onMapTileDataEmpty(
                tileDownloaded.getTileRequestTime(), tileDownloaded.getTile());
        });
    }

    private void onMapTileDataUnavailable(final TileDownloadParameters tileDownloaded) {
        this.handler.post(() -> {
                    FeatureTileReceiver.this.layer.onMapTileDataUnavailable(
                        tileDownloaded.getTileRequestTime(), tileDownloaded.getTile());
                }
        );
    }
}
