/*
 * Checks which offscreen tiles WSIMapTileCalculator schedules around the screen for one radar
 * product at one request time. Each test builds a request for a screen area at a zoom level, runs
 * getTargetOffscreenDownloads, and collects the resulting tiles into a set. The first test checks
 * the ring of neighbours and its wrap across the antimeridian. The second checks that tiles
 * outside the product coverage are left out, and that nothing is fetched when the calculator's
 * third constructor argument is false.
 */
package com.belronor.mapsdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileDownloadUnit;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestBuilder;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductInfoBuilder;
import com.weather.pangea.model.tile.ProductMetaDataBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * The offscreen tiles fetched ahead around the screen.
 */
public class WSIMapTileCalculatorTest {

    private static final ProductIdentifier RADAR = new ProductIdentifier("radar");
    /**
     * Every download is expected to carry this same time; the tiles helper asserts it.
     */
    private static final RequestTime TIME = new RequestTime(1000L, null);

    /**
     * Only the coverage bounds differ between the tests; the data URL is a fixed template with
     * {z}, {x} and {y} placeholders.
     */
    private static ProductInfo product(LatLngBounds coverage) {
        return new ProductInfoBuilder().setMetaData(new ProductMetaDataBuilder()
                .setDataUrl("http://127.0.0.1/{z}/{x}/{y}").setCoverageBounds(coverage).build()).build();
    }

    /**
     * One download unit at TIME, holding the single radar product, over the given screen area and
     * zoom.
     */
    private static TileRequest request(LatLngBounds screen, int zoom) {
        return new TileRequestBuilder("radar-layer", new ScreenBounds(screen, zoom))
                .addAllTilesToDownload(Collections.singletonList(new TileDownloadUnit(TIME,
                        Collections.singletonList(new ProductDownloadUnit(RADAR, TIME)), 0)))
                .build();
    }

    /**
     * Collecting into a set makes the comparisons ignore order and duplicates.
     */
    private static Set<Tile> tiles(Collection<TileDownloadParameters> downloads) {
        Set<Tile> tiles = new HashSet<>();
        for (TileDownloadParameters download : downloads) {
            assertEquals(TIME, download.getTileRequestTime());
            tiles.add(download.getTile());
        }
        return tiles;
    }

    @Test
    public void offscreenTilesRingTheScreenAndWrapAtTheAntimeridian() {
        // Level 3 (zoom 2 + offset 1): the screen is tile (7, 3), at the east edge of the world.
        TileRequest request = request(new LatLngBounds(new LatLng(10, 150), new LatLng(20, 170)), 2);
        Map<ProductIdentifier, ProductInfo> products = Collections.singletonMap(RADAR, product(LatLngBounds.WORLD));

        // At level 3 there are 8 columns of 45 degrees each; longitudes 150 to 170 give x = (lon +
        // 180) / 45 = 7.3 to 7.8, so column 7.
        Set<Tile> ring = tiles(new WSIMapTileCalculator(0, 1, true).getTargetOffscreenDownloads(request, products));

        Set<Tile> expected = new HashSet<>();
        // The 3 by 3 block around (7, 3) uses columns 6, 7 and then 0, because the column after 7,
        // the last one, wraps to the western edge.
        for (int x : new int[] {6, 7, 0}) {
            for (int y = 2; y <= 4; y++) {
                expected.add(Tile.fromCoordinates(x, y, 3));
            }
        }
        // Removing the screen tile itself leaves a ring of 8 tiles.
        expected.remove(Tile.fromCoordinates(7, 3, 3));
        assertEquals(expected, ring);
    }

    @Test
    public void offscreenTilesOutsideTheCoverageOrWhenDisabledAreNotFetched() {
        TileRequest request = request(new LatLngBounds(new LatLng(10, 150), new LatLng(20, 170)), 2);
        // Coverage of the western hemisphere's edge only: of the ring, only column 0 touches it.
        Map<ProductIdentifier, ProductInfo> products = Collections.singletonMap(RADAR,
                product(new LatLngBounds(new LatLng(-80, -170), new LatLng(80, -100))));

        // Column 0 spans -180 to -135 degrees and overlaps the coverage; column 6 (90 to 135) and
        // column 7 (135 to 180) do not.
        Set<Tile> ring = tiles(new WSIMapTileCalculator(0, 1, true).getTargetOffscreenDownloads(request, products));
        // The 3 are rows 2, 3 and 4 of column 0.
        assertEquals(3, ring.size());
        for (Tile tile : ring) {
            assertEquals(0, tile.getX());
        }
        // The same request and coverage give no downloads once the third constructor argument is
        // false.
        assertTrue(new WSIMapTileCalculator(0, 1, false).getTargetOffscreenDownloads(request, products).isEmpty());
    }
}
