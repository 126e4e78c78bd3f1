package com.weather.pangea.util;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Null-safe object helpers.
 */
public final class ObjectUtils {

    private ObjectUtils() {
        // static helpers only
    }

    /**
     * @return true if both are null or the first equals the second
     */
    public static boolean equalsWithNull(@Nullable Object first, @Nullable Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * @return the first value that is not null, or null if all are
     */
    @SafeVarargs
    @CheckForNull
    public static <T> T findFirstNonNull(@Nullable T... values) {
        if (values != null) {
            for (T value : values) {
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }
}
