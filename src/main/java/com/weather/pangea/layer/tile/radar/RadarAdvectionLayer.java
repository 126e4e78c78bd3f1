/*
 * Builds the set of motion product keys once, from both the observed and the future products of
 * the builder, and uses it in processProduct to pass each motion product's info to the advection
 * download calculator before the base layer handles the product, so the calculator can later tell
 * motion info apart from radar info.
 */
package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.layer.tile.TileLayer;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.render.tile.radar.RadarAdvectionRenderer;

import java.util.HashSet;
import java.util.Set;

/**
 * The tile layer of advected radar: radar tiles plus motion tiles that move the radar between
 * frames.
 */
@Deprecated
public class RadarAdvectionLayer<RendererT extends RadarAdvectionRenderer> extends TileLayer<RendererT> {

    /**
     * Keys of products whose type is 3 or 4; filled only in the constructor.
     */
    private final Set<ProductKey> motionProductKeys = new HashSet<>();
    private final TileDownloadCalculator downloadCalculator;

    RadarAdvectionLayer(RadarAdvectionLayerBuilder<RendererT> builder) {
        super(builder);
        for (ProductIdentifier identifier : builder.getObservedProducts()) {
            addIfMotion(identifier);
        }
        for (ProductIdentifier identifier : builder.getFutureProducts()) {
            addIfMotion(identifier);
        }
        // Kept as the general calculator type; processProduct forwards motion info only when it is
        // the advection calculator.
        downloadCalculator = builder.getTileDownloadCalculator();
    }

    private void addIfMotion(ProductIdentifier identifier) {
        if (RadarAdvectionTileDownloadCalculator.isMotionType(identifier.getType())) {
            motionProductKeys.add(identifier.getProductKey());
        }
    }

    /**
     * Motion products' info goes to the calculator, so their tiles get the motion level of detail.
     */
    @Override
    protected void processProduct(ProductInfo productInfo, ProductKey productKey) {
        // With any other calculator the condition fails and motion info is not recorded, but the
        // base handling below still runs for every product.
        if (motionProductKeys.contains(productKey) && downloadCalculator instanceof RadarAdvectionTileDownloadCalculator) {
            ((RadarAdvectionTileDownloadCalculator) downloadCalculator).setMotionProductInfo(productKey, productInfo);
        }
        super.processProduct(productInfo, productKey);
    }
}
