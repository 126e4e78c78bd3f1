package com.weather.pangea.model.tile;

import com.weather.pangea.internal.Preconditions;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * A unique key for a product.
 */
public class ProductKey {

    private final String productCode;
    private final String productId;

    /**
     * Same as {@link ProductKey#ProductKey(String, String)} with a null productId
     *
     * @param productCode Not null
     */
    public ProductKey(String productCode) {
        this(productCode, null);
    }

    /**
     * @param productCode Not null
     * @param productId Can be null
     */
    public ProductKey(String productCode, @Nullable String productId) {
        this.productCode = Preconditions.checkNotNull(productCode, "productCode cannot be null");
        this.productId = productId;
    }

    /**
     * @return Not null
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * @return Can be null and is null by default.
     */
    public @CheckForNull String getProductId() {
        return productId;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProductKey that = (ProductKey) o;
        // A null productId only equals another null productId. A key with an id never equals one
        // without, even with the same code.
        return productCode.equals(that.productCode)
                && (productId == null ? that.productId == null : productId.equals(that.productId));
    }

    @Override
    public int hashCode() {
        int result = productCode.hashCode();
        // A null productId adds nothing, so a key without an id hashes as productCode.hashCode()
        // alone.
        if (productId != null) {
            result = 31 * result + productId.hashCode();
        }

        return result;
    }

    @Override
    public String toString() {
        // Formats as code:id, e.g. A:7, or just the code when the id is null.
        return productId != null ? productCode + ":" + productId : productCode;
    }
}
