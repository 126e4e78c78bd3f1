/*
 * Holds a product's data and coverage URLs, refresh and validity durations, level-of-detail range,
 * zoom pyramid, tile size and coverage bounds. Values are copied one by one from
 * ProductMetaDataBuilder, whose build() first requires a dataUrl, requires maximum ≥ minimum
 * level, and either checks a supplied pyramid against that range or generates one. equals,
 * hashCode and toString all cover the same twelve fields, so two instances built from identical
 * builder settings compare equal.
 */
package com.weather.pangea.model.tile;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.util.ObjectUtils;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * An immutable implementation for {@link ProductMetaData}
 */
public class SimpleProductMetaData implements ProductMetaData {

    /**
     * Never null for instances created by build(), which refuses to run without a dataUrl.
     */
    private final String dataUrl;

    @Nullable
    private final String coverageUrl;

    @Nullable
    private final String detailsUrl;
    private final long refreshTimeMs;
    private final long validBackward;
    /**
     * The builder's default is ProductMetaData.INFINITE_VALIDITY (-1), so -1 here is a marker
     * value rather than a real duration.
     */
    private final long validForward;
    private final int minimumLevelOfDetail;
    private final int maximumLevelOfDetail;
    /**
     * Always an unmodifiable list in ascending order. It is either set explicitly and bounded by
     * the level-of-detail range, or generated as every level from minimum to maximum inclusive;
     * for example, minimum 2 and maximum 4 give [2, 3, 4].
     */
    private final List<Integer> pyramid;
    private final int tileWidth;
    private final int tileHeight;
    private final LatLngBounds coverageBounds;

    /**
     * The builder's pyramid list is kept by reference, not copied. This holds still because
     * build() only stores unmodifiable lists.
     */
    SimpleProductMetaData(ProductMetaDataBuilder builder) {
        dataUrl = builder.getDataUrl();
        coverageUrl = builder.getCoverageUrl();
        detailsUrl = builder.getDetailsUrl();
        refreshTimeMs = builder.getRefreshTimeMs();
        validBackward = builder.getValidBackward();
        validForward = builder.getValidForward();

        minimumLevelOfDetail = builder.getMinimumLevelOfDetail();
        maximumLevelOfDetail = builder.getMaximumLevelOfDetail();
        pyramid = builder.getPyramid();
        tileWidth = builder.getTileWidth();
        tileHeight = builder.getTileHeight();
        coverageBounds = builder.getCoverageBounds();
    }

    /**
     * Non-null because build() checks dataUrl before constructing.
     */
    @Override
    public String getDataUrl() {
        return dataUrl;
    }

    @Override
    public @CheckForNull String getCoverageUrl() {
        return coverageUrl;
    }

    @Override
    public @CheckForNull String getDetailsUrl() {
        return detailsUrl;
    }

    @Override
    public LatLngBounds getCoverageBounds() {
        return coverageBounds;
    }

    @Override
    public long getRefreshTimeMs() {
        return refreshTimeMs;
    }

    @Override
    public long getValidBackward() {
        return validBackward;
    }

    @Override
    public long getValidForward() {
        return validForward;
    }

    @Override
    public int getMinimumLevelOfDetail() {
        return minimumLevelOfDetail;
    }

    @Override
    public int getMaximumLevelOfDetail() {
        return maximumLevelOfDetail;
    }

    @Override
    public List<Integer> getPyramid() {
        return pyramid;
    }

    @Override
    public int getTileWidth() {
        return tileWidth;
    }

    @Override
    public int getTileHeight() {
        return tileHeight;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SimpleProductMetaData that = (SimpleProductMetaData) o;

        // Primitive fields are tested before the object fields. The result does not depend on the
        // order, since every field must match.
        if (refreshTimeMs != that.refreshTimeMs) {
            return false;
        }

        if (validBackward != that.validBackward) {
            return false;
        }

        if (validForward != that.validForward) {
            return false;
        }

        if (minimumLevelOfDetail != that.minimumLevelOfDetail) {
            return false;
        }

        if (maximumLevelOfDetail != that.maximumLevelOfDetail) {
            return false;
        }

        if (tileWidth != that.tileWidth) {
            return false;
        }

        if (tileHeight != that.tileHeight) {
            return false;
        }

        if (!dataUrl.equals(that.dataUrl)) {
            return false;
        }

        if (!coverageBounds.equals(that.coverageBounds)) {
            return false;
        }

        // The two nullable URLs go through ObjectUtils.equalsWithNull, because calling equals on a
        // null coverageUrl or detailsUrl would throw NullPointerException.
        if (!ObjectUtils.equalsWithNull(coverageUrl, that.coverageUrl)) {
            return false;
        }

        if (!pyramid.equals(that.pyramid)) {
            return false;
        }

        return ObjectUtils.equalsWithNull(detailsUrl, that.detailsUrl);
    }

    @Override
    public int hashCode() {
        int result = dataUrl.hashCode();
        // Null URLs contribute 0, matching equals, which treats two nulls as equal.
        result = 31 * result + (coverageUrl != null ? coverageUrl.hashCode() : 0);
        result = 31 * result + (detailsUrl != null ? detailsUrl.hashCode() : 0);
        // Each long is folded to an int by XORing its high and low 32-bit halves. For example, the
        // default refresh of 60000 ms has a zero high half, so it contributes 60000 unchanged.
        result = 31 * result + (int) (refreshTimeMs ^ (refreshTimeMs >>> 32));
        result = 31 * result + (int) (validBackward ^ (validBackward >>> 32));
        result = 31 * result + (int) (validForward ^ (validForward >>> 32));
        result = 31 * result + minimumLevelOfDetail;
        result = 31 * result + maximumLevelOfDetail;
        result = 31 * result + pyramid.hashCode();
        result = 31 * result + tileWidth;
        result = 31 * result + tileHeight;
        result = 31 * result + coverageBounds.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // URLs are wrapped in single quotes, so an absent URL appears as 'null'.
        return "SimpleProductMetaData{"
                + "dataUrl='" + dataUrl + '\''
                + ", coverageUrl='" + coverageUrl + '\''
                + ", detailsUrl='" + detailsUrl + '\''
                + ", refreshTimeMs=" + refreshTimeMs
                + ", validBackward=" + validBackward
                + ", validForward=" + validForward
                + ", minimumLevelOfDetail=" + minimumLevelOfDetail
                + ", maximumLevelOfDetail=" + maximumLevelOfDetail
                + ", pyramid=" + pyramid
                + ", tileWidth=" + tileWidth
                + ", tileHeight=" + tileHeight
                + ", coverageBounds=" + coverageBounds
                + '}';
    }
}
