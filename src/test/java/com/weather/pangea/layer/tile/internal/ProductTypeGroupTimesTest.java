/*
 * These tests check that getTimeBefore and getTimeAfter on a ProductTypeGroup return the nearest
 * valid time strictly before or strictly after the time given. They return null when no such time
 * exists.
 */
package com.weather.pangea.layer.tile.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.weather.pangea.model.tile.AbstractRequestGenerator;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfoBuilder;
import com.weather.pangea.model.tile.ProductMetaDataBuilder;

import java.util.Arrays;

import org.junit.Test;

/**
 * The neighbouring times the advection requester asks a product group for.
 */
public class ProductTypeGroupTimesTest {

    @Test
    public void timesBeforeAndAfterAreStrictNeighbours() {
        ProductIdentifier radar = new ProductIdentifier("radar");
        ProductTypeGroup group = new ProductTypeGroup(
                new ProductSettings(radar, (times, from) -> times, null, null, false), null,
                new AbstractRequestGenerator() {
                    @Override
                    public ProductTime getProductTimeFor(long timeMs, ProductTypeGroup groups) {
                        return null;
                    }
                });
        // The valid times are given unsorted. The asserts below still see them in order 100, 200,
        // 300.
        group.updateProductInfo(radar.getProductKey(), new ProductInfoBuilder()
                .setMetaData(new ProductMetaDataBuilder().setDataUrl("http://127.0.0.1/{z}/{x}/{y}").build())
                .setValidTimes(Arrays.asList(300L, 100L, 200L))
                .build());

        // 200 is itself a valid time, yet it is skipped, so the time before it is 100.
        assertEquals(Long.valueOf(100L), group.getTimeBefore(200L));
        assertEquals(Long.valueOf(200L), group.getTimeBefore(250L));
        // No valid time lies below 100, so the result is null.
        assertNull(group.getTimeBefore(100L));
        assertEquals(Long.valueOf(300L), group.getTimeAfter(200L));
        // 50 is not a valid time, and the first time above it is 100.
        assertEquals(Long.valueOf(100L), group.getTimeAfter(50L));
        assertNull(group.getTimeAfter(300L));
    }
}
