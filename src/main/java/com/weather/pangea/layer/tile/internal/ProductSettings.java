/*
 * Immutable value that holds a product, its valid-times filter, optional overrides for how far
 * back and forward a time stays valid, and a flag for ignoring past times. getValidBackward and
 * getValidForward resolve each override against product metadata. equals and hashCode cover all
 * five fields, so two instances built from the same arguments compare as equal.
 */
package com.weather.pangea.layer.tile.internal;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.ValidTimesFilterer;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductMetaData;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Holds settings for time availability for a product.
 */
public class ProductSettings {
    private final ProductIdentifier product;
    private final ValidTimesFilterer filter;
    
    /**
     * Null means no override, and the value is then taken from the product metadata.
     */
    private final @Nullable Long validBackwardOverride;
    private final @Nullable Long validForwardOverride;
    private final boolean ignorePastTimes;
    
    /**
     * product and filter must be non-null; both overrides may be null.
     */
    public ProductSettings(ProductIdentifier product, ValidTimesFilterer filter, @Nullable Long validBackwardOverride, @Nullable Long validForwardOverride, boolean ignorePastTimes) {
        this.product = Preconditions.checkNotNull(product, "product cannot be null");
        this.filter = Preconditions.checkNotNull(filter, "filter cannot be null");
        
        this.validBackwardOverride = validBackwardOverride;
        this.validForwardOverride = validForwardOverride;
        this.ignorePastTimes = ignorePastTimes;
    }
    
    public ProductIdentifier getProduct() {
        return product;
    }
    
    public ValidTimesFilterer getFilter() {
        return filter;
    }
    
    public boolean isIgnorePastTimes() {
        return ignorePastTimes;
    }

    @CheckForNull
    public Long getValidBackwardOverride() {
        return validBackwardOverride;
    }

    /**
     * An override wins even when it is zero: an override of 0 gives 0 whatever the metadata says,
     * and the metadata is read only when the override is null.
     */
    public long getValidBackward(ProductMetaData productMetaData) {
        return validBackwardOverride == null
                ? productMetaData.getValidBackward()
                : validBackwardOverride;
    }

    @CheckForNull
    public Long getValidForwardOverride() {
        return validForwardOverride;
    }

    /**
     * Same rule as the backward value: the metadata is used only when the forward override is
     * null.
     */
    public long getValidForward(ProductMetaData productMetaData) {
        return validForwardOverride == null
                ? productMetaData.getValidForward()
                : validForwardOverride;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductSettings that = (ProductSettings) o;

        if (ignorePastTimes != that.ignorePastTimes) return false;
        if (!product.equals(that.product)) return false;
        if (!filter.equals(that.filter)) return false;
        // Null-aware comparison: two null overrides match, while null against a value does not.
        if (validBackwardOverride != null ? !validBackwardOverride.equals(that.validBackwardOverride) : that.validBackwardOverride != null)
            return false;
        return validForwardOverride != null ? validForwardOverride.equals(that.validForwardOverride) : that.validForwardOverride == null;

    }

    @Override
    public int hashCode() {
        int result = product.hashCode();
        result = 31 * result + filter.hashCode();
        // A null override hashes to 0, which agrees with equals treating two nulls as equal.
        result = 31 * result + (validBackwardOverride != null ? validBackwardOverride.hashCode() : 0);
        result = 31 * result + (validForwardOverride != null ? validForwardOverride.hashCode() : 0);
        // The flag adds 1 or 0, so every field that equals compares also feeds the hash.
        result = 31 * result + (ignorePastTimes ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ProductSettings{");
        sb.append("product=").append(product);
        sb.append(", filter=").append(filter);
        sb.append(", validBackwardOverride=").append(validBackwardOverride);
        sb.append(", validForwardOverride=").append(validForwardOverride);
        sb.append(", ignorePastTimes=").append(ignorePastTimes);
        sb.append('}');
        return sb.toString();
    }
}
