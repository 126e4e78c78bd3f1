package com.weather.pangea.internal;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Argument and state checks used across the SDK. Messages may hold {@code %s} placeholders that
 * are filled with the given arguments only when a check fails.
 */
public final class Preconditions {

    private Preconditions() {
        // static checks only
    }

    /**
     * @return the reference, so the check can be used in an assignment
     * @throws NullPointerException if the reference is null
     */
    public static <T> T checkNotNull(@CheckForNull T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * @return the reference, so the check can be used in an assignment
     * @throws NullPointerException with the message if the reference is null
     */
    public static <T> T checkNotNull(@CheckForNull T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /**
     * @throws IllegalArgumentException with the formatted message if the expression is false
     */
    public static void checkArgument(boolean expression, String message, @Nullable Object... args) {
        if (!expression) {
            throw new IllegalArgumentException(format(message, args));
        }
    }

    /**
     * @throws IllegalStateException with the formatted message if the expression is false
     */
    public static void checkState(boolean expression, String message, @Nullable Object... args) {
        if (!expression) {
            throw new IllegalStateException(format(message, args));
        }
    }

    private static String format(String message, @Nullable Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
