package com.weather.pangea.graphics;

import java.nio.ByteBuffer;

/**
 * Interface that needs to be implemented by classes that contain the data passed along to be used
 * during rendering. The order in which the data is added must match the associated
 * {@link Shader#addVertexAttribute(String, int, long)} calls in the same order.<br/>
 * <br/>
 * The only restrictions are:
 * <ul>
 *     <li>The size of the data returned must be 1, 2, 3, or 4 floats or ints</li>
 *     <li>The put method must add the data in the ByteBuffer in the same order with data in the
 *         same format as was returned when {@link #getSize()} was called.</li>
 * </ul>
 *
 * @see Mesh
 */
public interface VertexData {

    /** @return The size of this vertex data. */
    int getSize();

    /**
     * Used to put this vertex data into the provided buffer.
     *
     * @param buffer    The buffer into which the data should be placed, the buffer must have a long
     *                  enough remaining buffer to handle all the data.
     */
    void put(ByteBuffer buffer);
}
