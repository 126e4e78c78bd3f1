/*
 * Each test that touches the cache fills it with string values keyed by tile and time, runs one
 * trimming method, and then compares the values left in the snapshot with the set it expects. One
 * test checks LatLngBounds.getIntersection on its own, including bounds that cross the
 * antimeridian. The request-time test first asks a ProductTypeGroup for a download request, so the
 * key it keeps carries the same RequestTime that a download unit carries.
 */
package com.weather.pangea.layer.tile.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.layer.tile.internal.ProductSettings;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.AbstractRequestGenerator;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfoBuilder;
import com.weather.pangea.model.tile.ProductMetaDataBuilder;
import com.weather.pangea.model.tile.TimeRange;
import com.weather.pangea.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tile cache's trimming by bounds and by request time, with keys and request times made the
 * way the layers make them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TileCacheBoundsAndTimesTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so every test starts with an empty
     * cache.
     */
    private final TileEvictingLruCache<String> cache = new TileEvictingLruCache<>(100);

    @Test
    public void offscreenTrimKeepsTilesTouchingBoundsAcrossTheAntimeridian() {
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                // Zoom 2 is a 4 by 4 grid, so this puts 16 keys that all share time 100. Each
                // value is "x/y", so the kept set names the tiles that survived.
                cache.put(new TileTimeKey(Tile.fromCoordinates(x, y, 2), 100L), x + "/" + y);
            }
        }
        // 170E to 170W around the equator: the last and first columns, the two middle rows.
        cache.removeNotInBounds(new LatLngBounds(new LatLng(-10, 170), new LatLng(10, -170)));

        Set<String> kept = new HashSet<>(cache.snapshot().values());
        assertEquals(new HashSet<>(Arrays.asList("0/1", "0/2", "3/1", "3/2")), kept);
    }

    @Test
    public void boundsIntersection() {
        LatLngBounds europe = new LatLngBounds(new LatLng(35, -10), new LatLng(60, 30));
        LatLngBounds east = new LatLngBounds(new LatLng(50, 20), new LatLng(70, 60));
        // The overlap takes the larger south-west corner and the smaller north-east corner:
        // latitude max(35, 50) = 50, longitude max(-10, 20) = 20, then min(60, 70) = 60 and
        // min(30, 60) = 30.
        assertEquals(new LatLngBounds(new LatLng(50, 20), new LatLng(60, 30)), europe.getIntersection(east));
        // Longitudes 40 to 50 lie outside -10 to 30, so the boxes do not meet even though their
        // latitudes match.
        assertNull(europe.getIntersection(new LatLngBounds(new LatLng(35, 40), new LatLng(60, 50))));
        // Here the longitudes match, but latitudes -60 to -35 miss 35 to 60.
        assertNull(europe.getIntersection(new LatLngBounds(new LatLng(-60, -10), new LatLng(-35, 30))));
        assertEquals(europe, LatLngBounds.WORLD.getIntersection(europe));

        // This box runs east from 160 across 180 to -160.
        LatLngBounds pacific = new LatLngBounds(new LatLng(-20, 160), new LatLng(20, -160));
        // The other box spans -175 to 0, so it meets only the western piece of the Pacific box:
        // -175 to -160.
        assertEquals(new LatLngBounds(new LatLng(-20, -175), new LatLng(20, -160)),
                pacific.getIntersection(new LatLngBounds(new LatLng(-30, -175), new LatLng(30, 0))));
        // A box from 170 to 180 meets the eastern piece, and the result ends at 180.
        assertEquals(new LatLngBounds(new LatLng(-20, 170), new LatLng(20, 180)),
                pacific.getIntersection(new LatLngBounds(new LatLng(-30, 170), new LatLng(30, 180))));
    }

    @Test
    public void requestTimesOfAnOlderRunAreTrimmed() {
        ProductIdentifier radar = new ProductIdentifier("radar");
        ProductSettings settings = new ProductSettings(radar, (times, from) -> times, null, null, false);
        // The generator returns the latest valid time at or before the asked time.
        ProductTypeGroup group = new ProductTypeGroup(null, settings, new AbstractRequestGenerator() {
            @Override
            public ProductTime getProductTimeFor(long timeMs, ProductTypeGroup groups) {
                return CollectionUtils.getElementLessThanOrEqual(groups.getAllTimes(), timeMs);
            }
        });
        group.updateProductInfo(radar.getProductKey(), new ProductInfoBuilder()
                .setMetaData(new ProductMetaDataBuilder().setDataUrl("http://127.0.0.1/{z}/{x}/{y}").build())
                .setValidTimes(Arrays.asList(100L, 200L, 300L))
                .setRunTime(50L)
                .build());

        // With 250, the latest valid time that is not later is 200. It comes with the run time 50,
        // so a single unit carries RequestTime(200, 50).
        List<ProductDownloadUnit> units = group.createDownloadRequest(250L);
        assertEquals(1, units.size());
        RequestTime current = units.get(0).getRequestTime();
        assertEquals(new RequestTime(200L, 50L), current);

        Tile tile = Tile.fromCoordinates(1, 1, 1);
        cache.put(new TileTimeKey(tile, current), "current run");
        // This key has the same valid time but run 40 instead of 50, so it does not equal the
        // request time and is trimmed.
        cache.put(new TileTimeKey(tile, new RequestTime(200L, 40L)), "older run");
        cache.put(new TileTimeKey(tile, new RequestTime(300L, 50L)), "other time");
        cache.trimTilesNotInRequestTimes(Collections.singletonList(current));

        assertEquals(Collections.singletonList("current run"), new ArrayList<>(cache.snapshot().values()));
    }

    @Test
    public void timeTrimReportsOnlyPointTimesAndKeepsEqualRanges() {
        Tile tile = Tile.fromCoordinates(0, 0, 0);
        TimeRange kept = new TimeRange(1000L, 2000L, 0L);
        cache.put(new TileTimeKey(tile, 100L), "100");
        cache.put(new TileTimeKey(tile, 200L), "200");
        cache.put(new TileTimeKey(tile, new RequestTime(kept, null)), "kept range");
        // This range has the same start as the kept one but a different end, so it is not equal to
        // it.
        cache.put(new TileTimeKey(tile, new RequestTime(new TimeRange(1000L, 3000L, 0L), null)), "other range");

        Collection<Long> removed = cache.removeTilesNotInTimesOrTimeRanges(
                Collections.singletonList(100L), Collections.singletonList(kept));

        // Only the point time 200 is reported, although the range 1000 to 3000 is removed as well.
        assertEquals(Collections.singleton(200L), new HashSet<>(removed));
        assertEquals(new HashSet<>(Arrays.asList("100", "kept range")), new HashSet<>(cache.snapshot().values()));
    }
}
