/*
 * Checks that MapboxHelper.gridForZoom sizes a snapping grid for a zoom level. It also checks that
 * WMSMapRect.roundedOutward widens a latitude/longitude box onto that grid, so a small pan reuses
 * one rectangle and the result stays inside the world's ±ORIGIN_SHIFT square.
 */
package com.bradanor.velocityweather.Mapbox;

import static org.junit.Assert.assertEquals;

import com.bradanor.velocityweather.Utilities.MapHelper;

import org.junit.Test;

public class MapboxHelperTest {

    @Test
    public void theVisibleAreaGrowsOutwardToTheZoomGridAndStaysInTheWorld() {
        double grid = MapboxHelper.gridForZoom(5.7);
        // Zoom 5 has 32 tiles across the world's 2×ORIGIN_SHIFT width, and an eighth of one tile
        // is that width over 256, so zoom 5.7 gets the zoom-5 grid.
        assertEquals("an eighth of a zoom-5 tile", 2 * MapHelper.ORIGIN_SHIFT / 256, grid, 1e-6);
        assertEquals("zoom below 0 counts as 0", MapboxHelper.gridForZoom(0), MapboxHelper.gridForZoom(-2), 0);

        MapHelper.WMSMapRect a = MapHelper.WMSMapRect.fromLatLon(39.0, -105.2, 40.0, -104.1).roundedOutward(grid);
        MapHelper.WMSMapRect b = MapHelper.WMSMapRect.fromLatLon(39.01, -105.19, 40.01, -104.09).roundedOutward(grid);
        assertEquals("a small pan keeps the rectangle", a.minX, b.minX, 0);
        assertEquals(a.maxY, b.maxY, 0);
        assertEquals(0, Math.IEEEremainder(a.minX, grid), 1e-6);
        assertEquals(true, a.minX <= MapHelper.longitudeToX(-105.2) && a.maxX >= MapHelper.longitudeToX(-104.1));

        // Three zoom-0 cells need not divide the world's width evenly, so outward rounding could
        // pass the edge; the asserts require the edges to be held at ±ORIGIN_SHIFT.
        MapHelper.WMSMapRect world = MapHelper.WMSMapRect.fromLatLon(-89, -180, 89, 180).roundedOutward(MapboxHelper.gridForZoom(0) * 3);
        assertEquals(-MapHelper.ORIGIN_SHIFT, world.minX, 1e-6);
        assertEquals(MapHelper.ORIGIN_SHIFT, world.maxY, 1e-6);
    }
}
