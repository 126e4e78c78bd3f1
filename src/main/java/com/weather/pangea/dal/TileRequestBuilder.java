/*
 * Gathers download units for one layer and screen, then build turns them into a TileRequest whose
 * units are ordered by ascending priority. Layer id and screen bounds are fixed at construction,
 * and units may be added in any order before building.
 */
package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds a {@link TileRequest}.
 */
public class TileRequestBuilder {

    private final String layerId;
    private final ScreenBounds screenBounds;
    /**
     * Not cleared by build, so later builds include every unit added so far.
     */
    private final List<TileDownloadUnit> tilesToDownload = new ArrayList<>();

    public TileRequestBuilder(String layerId, ScreenBounds screenBounds) {
        this.layerId = Preconditions.checkNotNull(layerId, "layerId cannot be null");
        this.screenBounds = Preconditions.checkNotNull(screenBounds, "screenBounds cannot be null");
    }

    /**
     * Units are appended in the collection's iteration order, duplicates included, and that order
     * breaks ties between equal priorities.
     */
    public TileRequestBuilder addAllTilesToDownload(Collection<TileDownloadUnit> downloads) {
        tilesToDownload.addAll(Preconditions.checkNotNull(downloads, "downloads cannot be null"));
        return this;
    }

    /**
     * @return a request whose downloads are sorted by priority; units of equal priority keep the
     *     order they were added in
     */
    public TileRequest build() {
        // Sorting a copy leaves the builder's list in insertion order and gives each request its
        // own list.
        List<TileDownloadUnit> sorted = new ArrayList<>(tilesToDownload);
        // List.sort is stable, so units added as A(2), B(1), C(2) come out B, A, C.
        sorted.sort(Comparator.comparingInt(TileDownloadUnit::getPriority));
        return new TileRequest(layerId, screenBounds, Collections.unmodifiableList(sorted));
    }
}
