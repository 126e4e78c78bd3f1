package com.bradanor.velocityweather.Core.Models;

import java.time.ZonedDateTime;

/**
 * One time step of a map product that a layer can show.
 */
public class ProductInstance {
    public final String productCode;
    public final ZonedDateTime time;

    public ProductInstance(String productCode, ZonedDateTime time) {
        this.productCode = productCode;
        this.time = time;
    }
}
