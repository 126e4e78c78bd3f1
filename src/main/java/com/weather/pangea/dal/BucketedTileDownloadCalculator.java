package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Downloads at a few levels only, so zooming within a bucket reuses the same tiles: the screen
 * zoom plus the offset is lowered to the nearest bucket level at or below it (or raised to the
 * lowest bucket when it is below all of them), then kept within the product's levels.
 */
public class BucketedTileDownloadCalculator extends AbstractTileDownloadCalculator {

    private final int levelOfDetailOffset;
    /**
     * Sorted ascending.
     */
    private final List<Integer> buckets;

    /**
     * @param buckets the levels to download at, in any order; not empty
     */
    public BucketedTileDownloadCalculator(int levelOfDetailOffset, List<Integer> buckets) {
        Preconditions.checkArgument(!buckets.isEmpty(), "buckets cannot be empty");
        List<Integer> sorted = new ArrayList<>(buckets);
        Collections.sort(sorted);
        this.levelOfDetailOffset = levelOfDetailOffset;
        this.buckets = Collections.unmodifiableList(sorted);
    }

    @Override
    public int getTargetLevelOfDetail(ProductInfo product, ScreenBounds screenBounds) {
        int wanted = screenBounds.getZoom() + levelOfDetailOffset;
        int levelOfDetail = buckets.get(0);
        for (int bucket : buckets) {
            if (bucket <= wanted) {
                levelOfDetail = bucket;
            }
        }
        return ProductUtils.clampLevelOfDetail(levelOfDetail, product);
    }
}
