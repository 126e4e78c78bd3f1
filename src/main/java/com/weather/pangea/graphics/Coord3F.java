/*
 * A vertex attribute of three floats, read back by index as x, y and z.
 */
package com.weather.pangea.graphics;

/** Coord3F contains x, y, z coordinate */
public class Coord3F extends FloatVertexData {
    /**
     * Byte size of three floats: 32 / 8 * 3 = 12, which matches getSize.
     */
    public static final int SIZE = Float.SIZE / 8 * 3;

    public Coord3F(float x, float y, float z) {
        super(x, y, z);
    }

    public float getX() {
        return vertexData[0];
    }

    public float getY() {
        return vertexData[1];
    }

    public float getZ() {
        return vertexData[2];
    }
}
