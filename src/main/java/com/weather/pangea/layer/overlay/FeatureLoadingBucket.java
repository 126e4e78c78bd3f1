/*
 * Defines how feature loads are tracked by request time and tile: which loads are still needed,
 * how complete, empty and failed results are recorded, which features are current, and whether
 * loading has finished. The boolean result methods let callers learn whether a call changed or
 * accepted anything.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.TimeRange;

import java.util.Collection;

public interface FeatureLoadingBucket {

    void updateCacheTimesAndRanges(Collection<Long> times, Collection<TimeRange> ranges);

    void trimCache();

    void trimCacheWithPolicy(CleanupPolicy cleanupPolicy);

    void setCurrentRequest(long currentTime, Collection<RequestTime> requestTimes);

    long getCurrentTime();

    boolean isLoadNeeded(RequestTime requestTime, Tile tile);

    boolean onComplete(Iterable<Feature> features, RequestTime requestTime, Tile tile);

    boolean onNoData(RequestTime requestTime, Tile tile);

    boolean onError(RequestTime requestTime, Tile tile);

    Collection<Feature> getCurrentFeatures();

    Collection<Feature> getAllFeatures();

    boolean isLoaded();

    boolean setScreenBounds(ScreenBounds screenBounds, int tileZoom);

    void retryCachedTiles();
}
