package com.bradanor.velocityweather.Core.Models.PointQuery;

/**
 * The value of a map product at one point, as a layer reports it.
 */
public class PointQuery {
    public final String productCode;
    public final String value;

    public PointQuery(String productCode, String value) {
        this.productCode = productCode;
        this.value = value;
    }
}
