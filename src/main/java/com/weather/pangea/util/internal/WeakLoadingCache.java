package com.weather.pangea.util.internal;

import android.util.Pair;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * A cache of values loaded from keys that it holds only weakly. Once a key is no longer used
 * elsewhere and has been collected, its value is disposed the next time the cache is used. Keys
 * match by equals.
 */
public abstract class WeakLoadingCache<KeyT, ValueT> {

    private final ReferenceQueue<KeyT> collectedKeys = new ReferenceQueue<>();
    private final Map<WeakKey<KeyT>, ValueT> entries = new HashMap<>();

    /**
     * @return the value for the key, loading it if the cache does not hold it; first is true when
     *     this call loaded it
     */
    public synchronized Pair<Boolean, ValueT> getOrLoad(KeyT key) {
        disposeCollected();
        ValueT value = entries.get(new WeakKey<>(key, null));
        if (value != null) {
            return new Pair<>(false, value);
        }
        value = loadData(key);
        entries.put(new WeakKey<>(key, collectedKeys), value);
        return new Pair<>(true, value);
    }

    /**
     * Forgets every entry without disposing it, for when what the values stand for is gone.
     */
    public synchronized void reset() {
        entries.clear();
        while (collectedKeys.poll() != null) {
            // drop references whose entries are already forgotten
        }
    }

    /**
     * Disposes every value and empties the cache.
     */
    public synchronized void destroy() {
        List<ValueT> values = new ArrayList<>(entries.values());
        reset();
        for (ValueT value : values) {
            dispose(value);
        }
    }

    protected abstract ValueT loadData(KeyT key);

    protected abstract void dispose(ValueT loaded);

    private void disposeCollected() {
        Reference<? extends KeyT> reference;
        while ((reference = collectedKeys.poll()) != null) {
            ValueT value = entries.remove(reference);
            if (value != null) {
                dispose(value);
            }
        }
    }

    /**
     * Equal while both referents are present and equal; a collected key equals only itself.
     */
    private static final class WeakKey<KeyT> extends WeakReference<KeyT> {
        private final int hash;

        WeakKey(KeyT key, @Nullable ReferenceQueue<KeyT> queue) {
            super(key, queue);
            this.hash = key.hashCode();
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof WeakKey)) {
                return false;
            }
            Object referent = get();
            return referent != null && referent.equals(((WeakKey<?>) o).get());
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }
}
