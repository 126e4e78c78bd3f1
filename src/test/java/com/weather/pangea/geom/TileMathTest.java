/*
 * Checks web-mercator tile arithmetic in the geom package and ProductUtils' pixel count for a
 * tiled product. At level n the world is 2^n tiles on each side, and each tile is 256 pixels
 * square. The tests cover whole-world coverage, bounds that cross the antimeridian, bounds that
 * end exactly on a tile edge, and mapping points to tiles at lower levels, including wrapped
 * longitudes and near-polar latitudes.
 */
package com.weather.pangea.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;

import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductInfoBuilder;
import com.weather.pangea.model.tile.ProductMetaDataBuilder;
import com.weather.pangea.model.tile.ProductUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Web-mercator tile maths, through ProductUtils where the SDK uses it to size tiled images.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TileMathTest {

    /**
     * A shared product with only a templated data URL set.
     */
    private static final ProductInfo PRODUCT = new ProductInfoBuilder()
            .setMetaData(new ProductMetaDataBuilder().setDataUrl("http://127.0.0.1/{z}/{x}/{y}").build())
            .build();

    @Test
    public void theWorldTakesEveryTileOfEachLevel() {
        for (int level = 0; level <= 4; level++) {
            // For example, level 2 gives a side of 1024 pixels, so the world needs 1024 * 1024
            // pixels.
            int side = 256 << level;
            assertEquals(side * side, ProductUtils.getPixelCountToCoverBounds(level, PRODUCT, LatLngBounds.WORLD));
        }
    }

    @Test
    public void boundsAcrossTheAntimeridianTakeTheLastAndFirstColumns() {
        // 170E to 170W, 10N to 20N: at level 3 that is column 7 then column 0, in row 3.
        LatLngBounds bounds = new LatLngBounds(new LatLng(10, 170), new LatLng(20, -170));
        // At level 3 each column spans 45 degrees: 170E lies in column 7 (135 to 180) and 170W in
        // column 0 (-180 to -135), so two tiles of 256 by 256.
        assertEquals(2 * 256 * 256, ProductUtils.getPixelCountToCoverBounds(3, PRODUCT, bounds));

        TileGrid grid = Tile.tilesInBounds(bounds, 3);
        assertTrue(grid.contains(Tile.fromCoordinates(7, 3, 3)));
        assertTrue(grid.contains(Tile.fromCoordinates(0, 3, 3)));
        assertFalse(grid.contains(Tile.fromCoordinates(6, 3, 3)));
        assertFalse(grid.contains(Tile.fromCoordinates(1, 3, 3)));
        // Grid positions count from the western edge of the bounds, so column 7 is x 0 and column
        // 0 is x 1.
        assertEquals(new Point(0, 0), grid.getPosition(Tile.fromCoordinates(7, 3, 3)));
        assertEquals(new Point(1, 0), grid.getPosition(Tile.fromCoordinates(0, 3, 3)));
        // The grid's own bounds wrap the same way.
        LatLngBounds gridBounds = grid.getBounds();
        // The west edge of column 7 and the east edge of column 0; the width across the
        // antimeridian is 90 degrees, not -270.
        assertEquals(135.0, gridBounds.getSouthWest().getLongitude(), 1e-9);
        assertEquals(-135.0, gridBounds.getNorthEast().getLongitude(), 1e-9);
        assertEquals(90.0, gridBounds.getWidth(), 1e-9);
    }

    @Test
    public void boundsEndingOnATileEdgeDoNotTakeTheNextTile() {
        // 0 to 90E at level 2 is exactly column 2; the equator is the edge between rows 1 and 2.
        LatLngBounds bounds = new LatLngBounds(new LatLng(0, 0), new LatLng(10, 90));
        TileGrid grid = Tile.tilesInBounds(bounds, 2);
        // At level 2 columns are 90 degrees wide, so 0 to 90E is column 2 alone, with 90E as its
        // east edge. Latitudes 0 to 10N are row 1, whose south edge is the equator, so row 2 is
        // not taken either.
        assertEquals(1, grid.getWidth());
        assertEquals(1, grid.getHeight());
        assertTrue(grid.contains(Tile.fromCoordinates(2, 1, 2)));
    }

    @Test
    public void aTileCenterFallsInItsParentAtEveryLowerLevel() {
        // A tile centre lies inside every ancestor, and each lower level halves the coordinates:
        // at level 3, (13, 9) becomes (13 >> 2, 9 >> 2) = (3, 2).
        Tile tile = Tile.fromCoordinates(13, 9, 5);
        LatLng center = tile.getBounds().getCenter();
        for (int level = 5; level >= 0; level--) {
            int shift = 5 - level;
            assertEquals(Tile.fromCoordinates(13 >> shift, 9 >> shift, level), Tile.fromLatLon(center, level));
        }
        // Longitudes past 180 wrap; latitudes past the mercator limit fall in the edge rows.
        assertEquals(Tile.fromCoordinates(0, 0, 2), Tile.fromLatLon(new LatLng(89.9, 181.0), 2));
        assertEquals(Tile.fromCoordinates(3, 3, 2), Tile.fromLatLon(new LatLng(-89.9, -181.0), 2));
    }
}
