package com.weather.pangea.graphics;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ShortBuffer;

/**
 * Represents a IEEE 754 16-bit float number (also called "half float").
 * Methods in this class use the 'short' value to represent a 16-bit (half) float.
 */
public final class HalfFloat {
    private HalfFloat() {
    }

    public static native short toHalfFloat(float value);

    /**
     * Register the given float as a half precision float into the given buffer.
     * EXCEPTIONS ARE THROWN!
     * @param buffer -- must be a direct buffer
     */
    public static void toHalfFloat(float value, ShortBuffer buffer) {
        // Both checks run before any write, so a failure leaves the buffer and its position
        // untouched.
        if (!buffer.hasRemaining()) {
            throw new BufferOverflowException();
        }
        if (!buffer.isDirect()) {
            throw new IllegalArgumentException("destination is not a direct buffer");
        }
        int destinationPos = buffer.position();
        // The native call writes at an explicit index, so the position is then moved forward by
        // one short.
        nativeToHalfFloat(value, buffer, destinationPos);
        ((Buffer) buffer).position(destinationPos + 1);
    }

    static native void nativeToHalfFloat(float value, ShortBuffer buffer, int destinationPos);
}
