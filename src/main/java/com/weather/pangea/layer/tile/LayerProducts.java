package com.weather.pangea.layer.tile;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;

/**
 * A tile layer's products and their times. The primary product type decides the times the layer
 * can show; the support products are loaded for the same times.
 */
class LayerProducts {

    private final Collection<ProductIdentifier> products;
    private final Set<ProductKey> primaryKeys = new LinkedHashSet<>();
    private final int primaryType;
    private final ProductTypeGroup primaryGroup;
    private final List<ProductTypeGroup> allGroups = new ArrayList<>();

    LayerProducts(TileLayerBuilder<?, ?> builder) {
        Set<ProductIdentifier> all = new LinkedHashSet<>(builder.getObservedProducts());
        all.addAll(builder.getFutureProducts());
        products = Collections.unmodifiableCollection(all);
        primaryType = builder.getPrimaryProductType();
        for (ProductIdentifier identifier : all) {
            if (identifier.getType() == primaryType) {
                primaryKeys.add(identifier.getProductKey());
            }
        }
        primaryGroup = Preconditions.checkNotNull(builder.getPrimaryProductTypeGroup(), "primaryProductTypeGroup cannot be null");
        allGroups.add(primaryGroup);
        allGroups.addAll(builder.getSupportProductGroups());
    }

    /**
     * @return the time of the primary product's data shown for the time, or null if there is none
     */
    @CheckForNull
    Long getDisplayTime(long time) {
        return primaryGroup.getTileDisplayTime(time);
    }

    Collection<Long> getAllTimes() {
        return primaryGroup.getAllValidTimes();
    }

    Collection<Long> getObservedTimes() {
        return primaryGroup.getObservedValidTimes();
    }

    Collection<Long> getFutureTimes() {
        return primaryGroup.getFutureValidTimes();
    }

    int getPrimaryType() {
        return primaryType;
    }

    Collection<ProductIdentifier> getProducts() {
        return products;
    }

    @CheckForNull
    Long getRunTime() {
        return primaryGroup.getLatestRunTime();
    }

    boolean isPrimaryProduct(ProductKey productKey) {
        return primaryKeys.contains(productKey);
    }

    /**
     * Every group takes the info; each keeps only that of its own products.
     */
    void updateProductInfo(ProductKey productKey, ProductInfo productInfo) {
        for (ProductTypeGroup group : allGroups) {
            group.updateProductInfo(productKey, productInfo);
        }
    }
}
