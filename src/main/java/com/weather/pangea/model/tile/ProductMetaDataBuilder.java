package com.weather.pangea.model.tile;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * The default pyramid is set to [minimumLOD, maximumLOD]. The default minimumLOD is 0. The default
 * refreshRate is 60 seconds. The default valid backward is 0. The default valid forward is infinite
 * (-1). The default maximum LOD is 25. The default coverage bounds is {@link LatLngBounds#WORLD}.
 * The default tile width is 256. Theh default tile height is 256.
 */
public class ProductMetaDataBuilder {

    /**
     * With the default minimum of 0, the default pyramid holds 26 levels, 0 through 25.
     */
    private static final int DEFAULT_MAXIMUM_LOD = 25;
    private static final int DEFAULT_TILE_SIZE = 256;
    /**
     * 60,000 ms.
     */
    private static final long DEFAULT_REFRESH_RATE_MS = TimeUnit.MINUTES.toMillis(1);

    private @Nullable String coverageUrl;
    private @Nullable String detailsUrl;
    /**
     * Stays null until set. build() fails if it is still null.
     */
    private String dataUrl;

    private long refreshTimeMs = DEFAULT_REFRESH_RATE_MS;
    private long validBackward;
    private long validForward = ProductMetaData.INFINITE_VALIDITY;

    private int minimumLevelOfDetail;
    private int maximumLevelOfDetail = DEFAULT_MAXIMUM_LOD;
    private int tileWidth = DEFAULT_TILE_SIZE;
    private int tileHeight = DEFAULT_TILE_SIZE;
    private LatLngBounds coverageBounds = LatLngBounds.WORLD;

    /**
     * Empty means no pyramid was given. build() then fills it with every level from minimum to
     * maximum.
     */
    private List<Integer> pyramid = Collections.emptyList();
    private boolean pyramidGenerated;

    /**
     * @return Can be null
     */
    public @CheckForNull String getDataUrl() {
        return dataUrl;
    }

    /**
     * @param dataUrl Not null
     * @return This metadata builder
     */
    public ProductMetaDataBuilder setDataUrl(String dataUrl) {
        this.dataUrl = Preconditions.checkNotNull(dataUrl, "dataUrl cannot be null");
        return this;
    }

    /**
     * @return Can be null
     */
    public @CheckForNull String getCoverageUrl() {
        return coverageUrl;
    }

    /**
     * @param coverageUrl Can be null
     * @return This metadata builder
     */
    public ProductMetaDataBuilder setCoverageUrl(@Nullable String coverageUrl) {
        this.coverageUrl = coverageUrl;
        return this;
    }

    /**
     * @return Can be null
     */
    public @CheckForNull String getDetailsUrl() {
        return detailsUrl;
    }

    /**
     * @param detailsUrl Can be null
     * @return This metadata builder
     */
    public ProductMetaDataBuilder setDetailsUrl(@Nullable String detailsUrl) {
        this.detailsUrl = detailsUrl;
        return this;
    }

    public long getRefreshTimeMs() {
        return refreshTimeMs;
    }

    /**
     * @param refreshTimeMs time in milliseconds used to check update on product
     * @return This metadata builder
     */
    public ProductMetaDataBuilder setRefreshTimeMs(long refreshTimeMs) {
        this.refreshTimeMs = refreshTimeMs;
        return this;
    }

    /**
     * @return Time in milliseconds which represents the valid backward time of this product
     */
    public long getValidBackward() {
        return validBackward;
    }

    /**
     * @param validBackward valid backward duration in milliseconds
     * @return This metadata builder
     */
    public ProductMetaDataBuilder setValidBackward(long validBackward) {
        this.validBackward = validBackward;
        return this;
    }

    /**
     * @return Time in milliseconds which represents the valid forward time of this product
     */
    public long getValidForward() {
        return validForward;
    }

    /**
     * @param validForward valid forward duration in milliseconds
     * @return This metadata builder
     */
    public ProductMetaDataBuilder setValidForward(long validForward) {
        this.validForward = validForward;
        return this;
    }

    /**
     * @return The minimum zoom value to consider when clamping
     */
    public int getMinimumLevelOfDetail() {
        return minimumLevelOfDetail;
    }

    /**
     * @param minimumLevelOfDetail The minimum zoom value to consider when clamping
     * @return this builder
     */
    public ProductMetaDataBuilder setMinimumLevelOfDetail(int minimumLevelOfDetail) {
        this.minimumLevelOfDetail = minimumLevelOfDetail;
        return this;
    }

    /**
     * @return The maximum zoom value to consider when clamping
     */
    public int getMaximumLevelOfDetail() {
        return maximumLevelOfDetail;
    }

    /**
     * @param maximumLevelOfDetail The maximum zoom value to consider when clamping
     * @return this builder
     */
    public ProductMetaDataBuilder setMaximumLevelOfDetail(int maximumLevelOfDetail) {
        this.maximumLevelOfDetail = maximumLevelOfDetail;
        return this;
    }

    /**
     * @return The list of all the valid zoom value to consider when clamping
     */
    public List<Integer> getPyramid() {
        return pyramid;
    }

    /**
     * Stores a sorted, unmodifiable copy of {@code pyramid}.
     * @param pyramid Not null
     * @return this builder
     */
    public ProductMetaDataBuilder setPyramid(List<Integer> pyramid) {
        // Sorting lets build() check the bounds from the first and last entries alone. Duplicates
        // are kept.
        final List<Integer> sortedPyramid = new ArrayList<>(pyramid);
        Collections.sort(sortedPyramid);
        this.pyramid = Collections.unmodifiableList(sortedPyramid);
        this.pyramidGenerated = false;
        return this;
    }

    /**
     * @return The width of a tile
     */
    public int getTileWidth() {
        return tileWidth;
    }

    /**
     * @param tileWidth The width of a tile
     * @return this builder
     */
    public ProductMetaDataBuilder setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
        return this;
    }

    /**
     * @return The height of a tile
     */
    public int getTileHeight() {
        return tileHeight;
    }

    /**
     * @param tileHeight The height of a tile
     * @return this builder
     */
    public ProductMetaDataBuilder setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
        return this;
    }

    /**
     * @return Can be {@link LatLngBounds#WORLD}
     */
    public LatLngBounds getCoverageBounds() {
        return coverageBounds;
    }

    /**
     * @param coverageBounds Not null. Draw area for product (used by hit detection)
     * @return this builder
     */
    public ProductMetaDataBuilder setCoverageBounds(LatLngBounds coverageBounds) {
        this.coverageBounds = Preconditions.checkNotNull(coverageBounds, "coverageBounds cannot be null");
        return this;
    }

    /**
     * @return Not null
     */
    public SimpleProductMetaData build() {
        // Fields are checked only here, not in the setters, so setters can be called in any order.
        Preconditions.checkState(dataUrl != null, "cannot build product metadata without a dataUrl");
        Preconditions.checkState(maximumLevelOfDetail >= minimumLevelOfDetail,
                "maximumLevelOfDetail is less than minimumLevelOfDetail");

        if (pyramid.isEmpty() || pyramidGenerated) {
            // The loop adds max - min + 1 levels, e.g. 26 for 0..25. The list grows past this
            // initial capacity as needed.
            final List<Integer> builtPyramid = new ArrayList<>(
                    maximumLevelOfDetail - minimumLevelOfDetail);
            for (int level = minimumLevelOfDetail; level <= maximumLevelOfDetail; level++) {
                builtPyramid.add(level);
            }
            // The builder keeps this generated pyramid. A later build() regenerates it from the
            // current LODs unless a pyramid has been set since.
            pyramid = Collections.unmodifiableList(builtPyramid);
            pyramidGenerated = true;
        } else {
            // The pyramid was sorted by setPyramid, so its first and last entries are its minimum
            // and maximum.
            Preconditions.checkState(pyramid.get(0) >= minimumLevelOfDetail,
                    "pyramid contains values less than the minimumLevelOfDetails");
            Preconditions.checkState(pyramid.get(pyramid.size() - 1) <= maximumLevelOfDetail,
                    "pyramid contains values greater than the maximumLevelOfDetails");
        }
        // The metadata reads this builder's current fields. The pyramid list is shared with it,
        // not copied.
        return new SimpleProductMetaData(this);
    }
}
