package com.weather.pangea.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Helpers for searching and ordering lists.
 */
public final class CollectionUtils {

    private CollectionUtils() {
        // static helpers only
    }

    /**
     * @param sortedList sorted ascending by its natural ordering against the key
     * @return the element matching the key, else the greatest element below it, or null if every
     *     element is above the key
     */
    @CheckForNull
    public static <T extends Comparable<? super K>, K> T getElementLessThanOrEqual(List<T> sortedList, K key) {
        int index = Collections.binarySearch(sortedList, key);
        if (index < 0) {
            // binarySearch gives -(insertion point) - 1; the element before the insertion point is
            // the greatest one below the key.
            index = -index - 2;
        }
        return index >= 0 ? sortedList.get(index) : null;
    }

    /**
     * @param sortedList sorted ascending by its natural ordering against the key
     * @return the element matching the key, else the least element above it, or null if every
     *     element is below the key
     */
    @CheckForNull
    public static <T extends Comparable<? super K>, K> T getElementGreaterThanOrEqual(List<T> sortedList, K key) {
        int index = Collections.binarySearch(sortedList, key);
        if (index < 0) {
            index = -index - 1;
        }
        return index < sortedList.size() ? sortedList.get(index) : null;
    }

    /**
     * Orders the list by repeated halving: the middle element first, then the middles of the two
     * halves, and so on, so that any prefix of the result is spread evenly over the list. For
     * example [2, 3, 4] gives [3, 2, 4] and [1..7] gives [4, 2, 6, 1, 3, 5, 7].
     *
     * @return a new list with the same elements
     */
    public static <T> List<T> binaryShuffle(List<T> list) {
        List<T> result = new ArrayList<>(list.size());
        // Ranges are [start, end) and are visited breadth first.
        Deque<int[]> ranges = new ArrayDeque<>();
        ranges.add(new int[] {0, list.size()});
        while (!ranges.isEmpty()) {
            int[] range = ranges.poll();
            if (range[0] >= range[1]) {
                continue;
            }
            int middle = (range[0] + range[1]) / 2;
            result.add(list.get(middle));
            ranges.add(new int[] {range[0], middle});
            ranges.add(new int[] {middle + 1, range[1]});
        }
        return result;
    }

    /**
     * Takes the first element of each collection in turn, then the second of each, and so on; a
     * collection that runs out is skipped. For example [[a, b, c], [d]] gives [a, d, b, c].
     */
    public static <T> List<T> interleave(Collection<? extends Collection<? extends T>> collections) {
        List<Iterator<? extends T>> iterators = new ArrayList<>(collections.size());
        int total = 0;
        for (Collection<? extends T> collection : collections) {
            iterators.add(collection.iterator());
            total += collection.size();
        }
        List<T> result = new ArrayList<>(total);
        while (result.size() < total) {
            for (Iterator<? extends T> iterator : iterators) {
                if (iterator.hasNext()) {
                    result.add(iterator.next());
                }
            }
        }
        return result;
    }
}
