package com.calvabex.iap;

/**
 * A purchase flow's product. The stand-in billing never completes one, so a Purchase only
 * names the product that was asked for.
 */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
