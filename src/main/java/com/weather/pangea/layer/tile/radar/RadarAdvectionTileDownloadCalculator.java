/*
 * Splits download decisions between two delegate calculators by product type. setMotionProductInfo
 * has to be called with a motion product's info before that info's level of detail is asked for;
 * until then nothing in the map matches it and the radar calculator answers. Offscreen downloads
 * split the active products by type and return both delegates' results together, radar first.
 */
package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The advection layer's calculator: motion products (types 3 and 4) are downloaded with the
 * motion calculator and everything else with the radar calculator. Product info carries no
 * product type, so the layer tells it which info belongs to a motion product.
 */
@Deprecated
class RadarAdvectionTileDownloadCalculator implements TileDownloadCalculator {

    private final TileDownloadCalculator radarCalculator;
    private final TileDownloadCalculator motionCalculator;
    /**
     * Latest info per motion product key; a newer put for the same key replaces the old info, so
     * the old info no longer selects the motion calculator.
     */
    private final Map<ProductKey, ProductInfo> motionProducts = new ConcurrentHashMap<>();

    RadarAdvectionTileDownloadCalculator(TileDownloadCalculator radarCalculator, TileDownloadCalculator motionCalculator) {
        this.radarCalculator = Preconditions.checkNotNull(radarCalculator, "radarCalculator cannot be null");
        this.motionCalculator = Preconditions.checkNotNull(motionCalculator, "motionCalculator cannot be null");
    }

    static boolean isMotionType(int type) {
        // For example, type 1 (reflectivity) or type 2 (precipitation) is not motion and goes to
        // the radar calculator.
        return type == 3 || type == 4;
    }

    /**
     * Records the latest info of a motion product.
     */
    void setMotionProductInfo(ProductKey productKey, ProductInfo productInfo) {
        motionProducts.put(productKey, productInfo);
    }

    @Override
    public int getTargetLevelOfDetail(ProductInfo product, ScreenBounds screenBounds) {
        // The lookup is by value, using equals over the recorded infos, so any info equal to a
        // recorded motion info picks the motion calculator.
        return motionProducts.containsValue(product)
                ? motionCalculator.getTargetLevelOfDetail(product, screenBounds)
                : radarCalculator.getTargetLevelOfDetail(product, screenBounds);
    }

    @Override
    public Collection<TileDownloadParameters> getTargetOffscreenDownloads(TileRequest request,
                                                                          Map<ProductIdentifier, ProductInfo> activeProducts) {
        Map<ProductIdentifier, ProductInfo> radar = new HashMap<>();
        Map<ProductIdentifier, ProductInfo> motion = new HashMap<>();
        // Each active product lands in exactly one of the two maps, so neither delegate sees the
        // other's products.
        for (Map.Entry<ProductIdentifier, ProductInfo> entry : activeProducts.entrySet()) {
            (isMotionType(entry.getKey().getType()) ? motion : radar).put(entry.getKey(), entry.getValue());
        }
        // A new list holds the radar downloads first and then the motion downloads, so neither
        // delegate's returned collection is changed.
        Collection<TileDownloadParameters> downloads = new ArrayList<>(radarCalculator.getTargetOffscreenDownloads(request, radar));
        downloads.addAll(motionCalculator.getTargetOffscreenDownloads(request, motion));
        return downloads;
    }
}
