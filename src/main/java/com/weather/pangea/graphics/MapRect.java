/*
 * Stores four float edges as an immutable value whose equality, hash and text form all use the
 * fields in top, right, bottom, left order.
 */
package com.weather.pangea.graphics;

/**
 * A rectangle in projected map coordinates, given as its top, right, bottom and left edges, the
 * order the native calls take them in.
 */
public class MapRect {

    private final float top;
    private final float right;
    private final float bottom;
    private final float left;

    public MapRect(float top, float right, float bottom, float left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getLeft() {
        return left;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MapRect that = (MapRect) o;
        // Float.compare treats NaN as equal to NaN and tells 0.0f from -0.0f, unlike ==, so
        // equality stays consistent with the hash built from floatToIntBits.
        return Float.compare(top, that.top) == 0 && Float.compare(right, that.right) == 0
                && Float.compare(bottom, that.bottom) == 0 && Float.compare(left, that.left) == 0;
    }

    @Override
    public int hashCode() {
        // Folds the edges with multiplier 31 in the same order as equals; for example, all edges
        // 0f give 0, since floatToIntBits(0f) is 0.
        int result = Float.floatToIntBits(top);
        result = 31 * result + Float.floatToIntBits(right);
        result = 31 * result + Float.floatToIntBits(bottom);
        return 31 * result + Float.floatToIntBits(left);
    }

    @Override
    public String toString() {
        return "MapRect{top=" + top + ", right=" + right + ", bottom=" + bottom + ", left=" + left + '}';
    }
}
