/*
 * Wraps one mesh, identified by an integer reference inside a graphics object, and uploads vertex
 * and index data to it through native calls. Every public operation first checks the graphics
 * handle; once clearGraphics zeroes it, uploads and destroy throw IllegalStateException. Vertex
 * data is packed as one fixed-size record per element into a direct buffer in native byte order,
 * and index data is packed as 16-bit values.
 */
package com.weather.pangea.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.util.List;

/** @hide */
public class Mesh
{
    /** @hide */
    public static final int SIZE_OF_CHAR = 2;

    private final int meshRef;

    private long graphicsHandle;

    /** @hide */
    Mesh(int meshRef, long graphicsHandle)
    {
        this.meshRef = meshRef;
        this.graphicsHandle = graphicsHandle;
    }

    public void setBufferVertexData(List<? extends VertexData> vertexData)
    {
        if (graphicsHandle == 0)
        {
            throw new IllegalStateException("Cannot use mesh " +
                "after MapsGraphics that created it has been destroyed");
        }

        // An empty list is still forwarded, as a zero-capacity buffer with a count and element
        // size of zero.
        if (vertexData.isEmpty())
        {
            ByteBuffer buffer = ByteBuffer.allocateDirect(0);
            setBufferVertexData(graphicsHandle, meshRef, buffer, 0, 0);
        }
        else
        {
            // The first element's size sets the record size for the whole buffer; for example 3
            // elements of 12 bytes each give a 36-byte buffer.
            int size = vertexData.get(0).getSize();
            ByteBuffer buffer = ByteBuffer.allocateDirect(size * vertexData.size());
            buffer.order(ByteOrder.nativeOrder());
            for (VertexData v : vertexData)
            {
                // The buffer was sized from the first element, so a record of any other size would
                // not fit the layout and is rejected.
                if (v.getSize() != size)
                {
                    throw new IllegalArgumentException(
                        "Not all elements had the same size");
                }
                v.put(buffer);
            }
            setBufferVertexData(graphicsHandle, meshRef, buffer, vertexData.size(), size);
        }
    }

    public void setBufferIndexData(int... values)
    {
        if (graphicsHandle == 0)
        {
            throw new IllegalStateException("Cannot use mesh " +
                "after MapsGraphics that created it has been destroyed");
        }

        // Each index takes SIZE_OF_CHAR (2) bytes, so 6 indices need 12 bytes; the cast to char
        // keeps only the low 16 bits, so indices must lie in 0..65535.
        ByteBuffer buffer = ByteBuffer.allocateDirect(values.length * SIZE_OF_CHAR);
        buffer.order(ByteOrder.nativeOrder());
        CharBuffer cb = buffer.asCharBuffer();
        for (int value : values)
        {
            cb.put((char) value);
        }
        setBufferIndexData(graphicsHandle, meshRef, buffer, values.length);
    }

    /** @hide */
    static native void setBufferVertexData(long graphicsHandle, int mesh,
        ByteBuffer bb, int numElements, int bytesPerElement);
    /** @hide */
    static native void setBufferIndexData(long graphicsHandle, int mesh,
        ByteBuffer bb, int length);

    /** @hide */
    void clearGraphics()
    {
        graphicsHandle = 0L;
    }

    /** @hide */
    public void destroy()
    {
        if (graphicsHandle == 0)
        {
            throw new IllegalStateException("Cannot destroy mesh " +
                "after MapsGraphics that created it has been destroyed");
        }
        destroy(graphicsHandle, meshRef);
    }

    /** @hide */
    int getMeshRef()
    {

        return meshRef;
    }

    /** @hide */
    long getGraphicsHandle()
    {
        return graphicsHandle;
    }

    /** @hide */
    static native void destroy(long graphicsHandle, int mesh);

    static
    {
        LibraryLoader.loadLibrary();
    }
}
