package com.weather.pangea.util;

import java.util.Iterator;

/**
 * Lets an iterator be walked with a for-each loop. The iterator is handed out as is, so it can be
 * walked only once.
 */
public class IteratorIterable<T> implements Iterable<T> {

    private final Iterator<T> iterator;

    public IteratorIterable(Iterator<T> iterator) {
        this.iterator = iterator;
    }

    @Override
    public Iterator<T> iterator() {
        return iterator;
    }
}
