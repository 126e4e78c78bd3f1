/*
 * Base class for vertex attributes stored as a float array, written into byte buffers and compared
 * by value.
 */
package com.weather.pangea.graphics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.annotation.Nullable;

public abstract class FloatVertexData implements VertexData {
    protected static final int SIZE_OF_FLOAT = Float.SIZE / 8;
    protected final float[] vertexData;

    protected FloatVertexData(float... data) {
        // Copies the varargs so that later changes to the caller's array do not alter this vertex.
        vertexData = Arrays.copyOf(data, data.length);
    }

    @Override
    public int getSize() {
        return vertexData.length * SIZE_OF_FLOAT;
    }

    @Override
    public void put(ByteBuffer buffer) {
        // The float view writes from the byte buffer's current position without moving it, so the
        // position is advanced by hand; three floats move it 12 bytes.
        buffer.asFloatBuffer().put(vertexData);
        ((Buffer) buffer).position(buffer.position() + getSize());
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Because the classes must match exactly, a Coord3F never equals another subclass that
        // holds the same floats.
        if (o == null || getClass() != o.getClass()) return false;
        final FloatVertexData that = (FloatVertexData) o;
        return Arrays.equals(vertexData, that.vertexData);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(vertexData);
    }
}
