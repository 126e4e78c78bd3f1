package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.geom.TileGrid;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.util.IteratorIterable;
import com.weather.pangea.util.NavigableSetIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import javax.annotation.CheckForNull;

/**
 * Class for finding times at which tiles were loaded.
 */
public class TileTimeFinder {
    private final List<TileLruCacheManager<DataTile>> cacheManagers;

    public TileTimeFinder(Collection<TileLruCacheManager<DataTile>> cacheManagers) {
        Preconditions.checkNotNull(cacheManagers, "cacheManagers cannot be null");
        // Copied, so later changes to the passed collection have no effect.
        this.cacheManagers = Collections.unmodifiableList(new ArrayList<>(cacheManagers));
    }

    /**
     * Finds nearest time to 'center', which is not after it and currently loaded in all cacheManagers.
     * Returns null if no such time covers the bounds.
     *
     * @param bounds used for searching coverage for particular lod
     * @param targetLod based on whose tiles coverage of tiles calculated
     */
    @CheckForNull
    public Long findLoadedTimeAtOrBefore(LatLngBounds bounds, int targetLod, long center) {
        // Snapshots are taken once, so every check in one call sees the same cache contents.
        List<Map<TileTimeKey, DataTile>> cacheSnapshots = createSnapshots();
        // Only times present in every cache are candidates.
        NavigableSet<Long> times = getTimesInAllSets(cacheSnapshots);
        // Candidates are tried from center outward, so the first covered one is the nearest.
        return findCoveredTime(bounds, targetLod, cacheSnapshots, NavigableSetIterator.forLowerValues(times, center));
    }

    /**
     * Finds nearest time to 'center', which is not before it and currently loaded in all cacheManagers.
     * Returns null if no such time covers the bounds.
     *
     * @param bounds used for searching coverage for particular lod
     * @param targetLod based on whose tiles coverage of tiles calculated
     */
    @CheckForNull
    public Long findLoadedTimeAtOrAfter(LatLngBounds bounds, int targetLod, long center) {
        List<Map<TileTimeKey, DataTile>> cacheSnapshots = createSnapshots();
        NavigableSet<Long> times = getTimesInAllSets(cacheSnapshots);
        return findCoveredTime(bounds, targetLod, cacheSnapshots, NavigableSetIterator.forHigherValues(times, center));
    }

    @CheckForNull
    private Long findCoveredTime(LatLngBounds bounds, int targetLod, Iterable<Map<TileTimeKey, DataTile>> cacheSnapshots, Iterator<Long> times) {
        // Centers are computed once at the target level and mapped to a tile at each lower level,
        // where several centers can fall in the same tile.
        Collection<LatLng> tileCenters = getRequiredTileCenters(bounds, targetLod);
        for (Long time : new IteratorIterable<>(times)) {
            if (isCoveredAtAnyLod(tileCenters, targetLod, time, cacheSnapshots)) {
                return time;
            }
        }
        return null;
    }

    private Collection<LatLng> getRequiredTileCenters(LatLngBounds bounds, int tileLod) {
        TileGrid grid = Tile.tilesInBounds(bounds, tileLod);
        Collection<LatLng> centers = new ArrayList<>(grid.size());
        for (Tile tile : grid) {
            centers.add(tile.getBounds().getCenter());
        }
        return centers;
    }

    /**
     * Each cache must cover the bounds, though different caches may do so at different levels.
     */
    private boolean isCoveredAtAnyLod(Iterable<LatLng> centers, int targetLod, long time, Iterable<Map<TileTimeKey, DataTile>> cacheSnapshots) {
        for (Map<TileTimeKey, DataTile> snapshot : cacheSnapshots) {
            if (!isCoveredAtAnyLod(centers, targetLod, time, snapshot)) {
                return false;
            }
        }
        return true;
    }

    private boolean isCoveredAtAnyLod(Iterable<LatLng> centers, int targetLod, long time, Map<TileTimeKey, DataTile> cacheSnapshot) {
        // Levels are tried from the target down to 0; one level must hold every needed tile, and
        // levels are never mixed within a cache.
        for (int lod = targetLod; lod >= 0; lod--) {
            if (isCovered(centers, lod, time, cacheSnapshot)) {
                return true;
            }
        }
        return false;
    }

    private boolean isCovered(Iterable<LatLng> centers, int targetLod, long time, Map<TileTimeKey, DataTile> cacheSnapshot) {
        for (LatLng center : centers) {
            Tile tile = Tile.fromLatLon(center, targetLod);
            DataTile dataTile = cacheSnapshot.get(new TileTimeKey(tile, time));
            // A cached tile that is not yet loaded counts as missing.
            if (dataTile == null || !dataTile.isLoaded()) {
                return false;
            }
        }
        return true;
    }

    private List<Map<TileTimeKey, DataTile>> createSnapshots() {
        List<Map<TileTimeKey, DataTile>> snapshots = new ArrayList<>(cacheManagers.size());
        for (TileLruCacheManager<DataTile> cacheManager : cacheManagers) {
            snapshots.add(cacheManager.getCacheSnapshot());
        }
        return snapshots;
    }

    /**
     * Provides intersection of available timestamps in cacheManagers
     */
    private NavigableSet<Long> getTimesInAllSets(Iterable<Map<TileTimeKey, DataTile>> cacheSnapshots) {
        Iterator<Map<TileTimeKey, DataTile>> iterator = cacheSnapshots.iterator();
        // With no caches there are no candidates, so both public finders return null.
        if (!iterator.hasNext())  {
            return new TreeSet<>();
        }
        // A new set from the snapshot, so retainAll never touches cache data.
        NavigableSet<Long> result = getPossibleTimes(iterator.next());
        while (iterator.hasNext()) {
            NavigableSet<Long> times = getPossibleTimes(iterator.next());
            result.retainAll(times);
        }
        return result;
    }

    /**
     * @return mutable, sorted timestamps from times retrieved from cache snapshot
     */
    private NavigableSet<Long> getPossibleTimes(Map<TileTimeKey, DataTile> cacheSnapshot) {
        NavigableSet<Long> times = new TreeSet<>();
        for (TileTimeKey tileTimeKey : cacheSnapshot.keySet()) {
            times.add(tileTimeKey.getTime().getTime());
        }
        return times;
    }

}
