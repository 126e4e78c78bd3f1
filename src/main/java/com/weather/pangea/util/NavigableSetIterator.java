package com.weather.pangea.util;

import java.util.Iterator;
import java.util.NavigableSet;

/**
 * Iterators that walk a sorted set outward from a value, nearest values first.
 */
public final class NavigableSetIterator {

    private NavigableSetIterator() {
        // static factories only
    }

    /**
     * @return the values at or below the start, in descending order
     */
    public static <T> Iterator<T> forLowerValues(NavigableSet<T> set, T start) {
        return set.headSet(start, true).descendingIterator();
    }

    /**
     * @return the values at or above the start, in ascending order
     */
    public static <T> Iterator<T> forHigherValues(NavigableSet<T> set, T start) {
        return set.tailSet(start, true).iterator();
    }
}
