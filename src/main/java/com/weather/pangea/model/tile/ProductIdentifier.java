/*
 * Value key that names a product by its ProductKey, a map of extra dimension names to values, and
 * an integer type. Two identifiers are equal, and hash alike, only when all three parts match, so
 * instances can serve as map keys or set members. The dimension map is captured once at
 * construction and cannot be changed afterwards.
 */
package com.weather.pangea.model.tile;

import com.weather.pangea.internal.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class ProductIdentifier {

    private final ProductKey productKey;
    private final Map<String, String> extraDimensions;
    private final int type;

    /**
     * Same as {@link ProductIdentifier#ProductIdentifier(ProductKey, Map, int)}
     * with productId == null, no extra dimensions and type 1
     *
     * @param productCode Not null
     */
    public ProductIdentifier(String productCode) {
        // ProductKey rejects a null productCode, so this shortcut fails the same way as the full
        // constructor.
        this(new ProductKey(productCode), Collections.<String, String>emptyMap(), 1);
    }

    public ProductIdentifier(ProductKey productKey, Map<String, String> extraDimensions, int type) {
        this.productKey = Preconditions.checkNotNull(productKey, "productKey cannot be null");
        // Copying before wrapping means later changes to the caller's map do not alter this
        // identifier or its hash code.
        this.extraDimensions = Collections.unmodifiableMap(
            new HashMap<>(Preconditions.checkNotNull(extraDimensions, "extraDimensions cannot be null")));
        this.type = type;
    }

    /**
     * @return Not null
     */
    public ProductKey getProductKey() {
        return productKey;
    }

    /**
     * The returned map is unmodifiable, so any attempt to put or remove entries throws
     * UnsupportedOperationException.
     */
    public Map<String, String> getExtraDimensions() {
        return extraDimensions;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ProductIdentifier that = (ProductIdentifier) o;
        return type == that.type && productKey.equals(that.productKey)
                && extraDimensions.equals(that.extraDimensions);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal identifiers always produce
        // equal hash codes.
        int result = productKey.hashCode();
        result = 31 * result + extraDimensions.hashCode();
        result = 31 * result + type;
        return result;
    }

    @Override
    public String toString() {
        return "ProductIdentifier{"
                + "productKey=" + productKey
                + ", extraDimensions=" + extraDimensions
                + ", type=" + type
                + '}';
    }
}
