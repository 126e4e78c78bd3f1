package com.weather.pangea.graphics;

/**
 * Class used to passed along texture coordinates to the graphics layer as floats.
 */
public class TexCoord2F extends FloatVertexData {


    /**
     * Constructor for the TexCoord2F object.
     *
     * @param sCoord    The "s" coordinate of the texture.
     * @param tCoord    The "t" coordinate of the texture.
     */
    public TexCoord2F(float sCoord, float tCoord) {
        // s is stored at index 0 and t at index 1 of vertexData. getS and getT read those
        // positions.
        super(sCoord, tCoord);
    }

    /**
     * @return Returns the "s" coordinate of the texture.
     */
    public float getS() {
        return vertexData[0];
    }

    /**
     * @return Returns the "t" coordinate of the texture.
     */
    public float getT() {
        return vertexData[1];
    }
}
