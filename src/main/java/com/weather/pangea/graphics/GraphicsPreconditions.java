package com.weather.pangea.graphics;

import java.nio.ByteBuffer;

/**
 * Checks on the buffers handed to the native side, which reads them directly.
 */
final class GraphicsPreconditions {

    private GraphicsPreconditions() {
    }

    /**
     * @param bytesPerPixel e.g. 4 for RGBA bytes, so a 256 by 256 image needs 262144 bytes
     * @throws IllegalArgumentException if the buffer is not direct or its capacity is not
     *     width * height * bytesPerPixel
     */
    static void validateBufferIsNativeAndCorrectSize(ByteBuffer buffer, int width, int height, int bytesPerPixel) {
        if (buffer == null) {
            throw new NullPointerException("buffer cannot be null");
        }
        if (!buffer.isDirect()) {
            throw new IllegalArgumentException("buffer must be a direct (native) buffer");
        }
        long expected = (long) width * height * bytesPerPixel;
        if (buffer.capacity() != expected) {
            throw new IllegalArgumentException("buffer must hold " + expected + " bytes for a "
                    + width + "x" + height + " image; it holds " + buffer.capacity());
        }
    }
}
