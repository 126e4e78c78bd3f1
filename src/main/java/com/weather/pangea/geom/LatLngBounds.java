package com.weather.pangea.geom;

import com.weather.pangea.internal.Preconditions;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * A latitude/longitude rectangle. A bounds whose east longitude is less than its west longitude
 * crosses the antimeridian; east may also be given past 180 (unwrapped). Longitudes are compared
 * around the globe, latitudes as plain intervals. Edges count as inside.
 */
public class LatLngBounds {

    private static final double FULL_CIRCLE = 360.0;

    /**
     * The whole globe.
     */
    public static final LatLngBounds WORLD = new LatLngBounds(new LatLng(-90.0, -180.0), new LatLng(90.0, 180.0));

    private final LatLng southWest;
    private final LatLng northEast;
    /**
     * West edge normalized to [-180, 180), and the eastward span in degrees, 0 to 360.
     */
    private final double west;
    private final double width;

    public LatLngBounds(LatLng southWest, LatLng northEast) {
        this.southWest = Preconditions.checkNotNull(southWest, "southWest cannot be null");
        this.northEast = Preconditions.checkNotNull(northEast, "northEast cannot be null");
        Preconditions.checkArgument(southWest.getLatitude() <= northEast.getLatitude(),
                "south (%s) cannot be greater than north (%s)", southWest.getLatitude(), northEast.getLatitude());
        double rawWidth = northEast.getLongitude() - southWest.getLongitude();
        this.width = rawWidth >= FULL_CIRCLE ? FULL_CIRCLE : normalizeSpan(rawWidth);
        this.west = normalizeLongitude(southWest.getLongitude());
    }

    public LatLng getSouthWest() {
        return southWest;
    }

    public LatLng getNorthEast() {
        return northEast;
    }

    /**
     * @return the center, halfway along the eastward span from the west edge
     */
    public LatLng getCenter() {
        double latitude = (southWest.getLatitude() + northEast.getLatitude()) / 2.0;
        return new LatLng(latitude, normalizeLongitude(west + width / 2.0));
    }

    /**
     * @return the eastward span in degrees of longitude, 360 for bounds that go all around
     */
    public double getWidth() {
        return width;
    }

    /**
     * @return the span in degrees of latitude
     */
    public double getHeight() {
        return northEast.getLatitude() - southWest.getLatitude();
    }

    public boolean intersects(LatLngBounds other) {
        return getIntersection(other) != null;
    }

    /**
     * @return the overlapping area, or null if the bounds do not overlap. Where two bounds overlap
     *     in two separate pieces (each wrapping around the other), the larger piece is returned.
     */
    @CheckForNull
    public LatLngBounds getIntersection(LatLngBounds other) {
        double south = Math.max(southWest.getLatitude(), other.southWest.getLatitude());
        double north = Math.min(northEast.getLatitude(), other.northEast.getLatitude());
        if (south > north) {
            return null;
        }
        if (width >= FULL_CIRCLE) {
            return fromSpan(south, north, other.west, other.width);
        }
        if (other.width >= FULL_CIRCLE) {
            return fromSpan(south, north, west, width);
        }
        // Offset of the other west edge east of this west edge.
        double offset = normalizeSpan(other.west - west);
        double firstWidth = -1;
        double firstStart = 0;
        if (offset <= width) {
            // The other bounds starts inside this one.
            firstStart = west + offset;
            firstWidth = Math.min(width - offset, other.width);
        }
        double secondWidth = -1;
        if (offset + other.width >= FULL_CIRCLE) {
            // The other bounds wraps around and covers this west edge.
            secondWidth = Math.min(width, offset + other.width - FULL_CIRCLE);
        }
        if (firstWidth < 0 && secondWidth < 0) {
            return null;
        }
        return firstWidth >= secondWidth
                ? fromSpan(south, north, firstStart, firstWidth)
                : fromSpan(south, north, west, secondWidth);
    }

    /**
     * @return bounds with the same center whose width and height are multiplied by the factor;
     *     the width stops at the whole globe and the latitudes at the poles
     */
    public LatLngBounds scale(double factor) {
        LatLng center = getCenter();
        double halfHeight = getHeight() * factor / 2.0;
        double newWidth = Math.min(FULL_CIRCLE, width * factor);
        double south = Math.max(-90.0, center.getLatitude() - halfHeight);
        double north = Math.min(90.0, center.getLatitude() + halfHeight);
        return fromSpan(south, north, center.getLongitude() - newWidth / 2.0, newWidth);
    }

    private static LatLngBounds fromSpan(double south, double north, double westLongitude, double span) {
        double westEdge = span >= FULL_CIRCLE ? -180.0 : normalizeLongitude(westLongitude);
        double eastEdge = span >= FULL_CIRCLE ? 180.0 : normalizeLongitude(westEdge + span);
        // A span that ends exactly on the antimeridian keeps 180 rather than -180.
        if (span > 0 && span < FULL_CIRCLE && eastEdge == -180.0) {
            eastEdge = 180.0;
        }
        return new LatLngBounds(new LatLng(south, westEdge), new LatLng(north, eastEdge));
    }

    /**
     * @return the longitude moved into [-180, 180)
     */
    static double normalizeLongitude(double longitude) {
        return normalizeSpan(longitude + 180.0) - 180.0;
    }

    private static double normalizeSpan(double degrees) {
        double span = degrees % FULL_CIRCLE;
        return span < 0 ? span + FULL_CIRCLE : span;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LatLngBounds that = (LatLngBounds) o;
        return southWest.equals(that.southWest) && northEast.equals(that.northEast);
    }

    @Override
    public int hashCode() {
        return 31 * southWest.hashCode() + northEast.hashCode();
    }

    @Override
    public String toString() {
        return "LatLngBounds{southWest=" + southWest + ", northEast=" + northEast + '}';
    }
}
