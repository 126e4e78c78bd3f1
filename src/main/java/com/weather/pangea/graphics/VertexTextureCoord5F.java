/*
 * Bundles a position built from three floats with a texture coordinate built from two into one
 * vertex, and writes them into a buffer as position data followed by texture data, so a shader
 * must declare its vertex attributes in that order. Equality and hashing compare both parts by
 * value.
 */
package com.weather.pangea.graphics;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

/**
 * A mesh style containing vertex coordinates and one texture coordinate.
 */
public class VertexTextureCoord5F implements VertexData {

    private final Coord3F vertices;
    private final TexCoord2F textureCoords;

    /**
     * @param vertices      The vertex coordinates.
     * @param textureCoords The local texture coordinate for texturing the fill of a tesselation.
     */
    public VertexTextureCoord5F(Coord3F vertices, TexCoord2F textureCoords) {
        this.vertices = vertices;
        this.textureCoords = textureCoords;
    }

    /**
     * Builds the four corners of the -1 to 1 square, going top-left, top-right, bottom-right,
     * bottom-left, each paired with the matching texture corner; for example, (-1, 1) maps to (0,
     * 1). Arrays.asList returns a fixed-size list.
     */
    public static List<VertexTextureCoord5F> createForFullScreen() {
        // @formatter:off
        return Arrays.asList(
                new VertexTextureCoord5F(new Coord3F(-1f, 1f, 0f), new TexCoord2F(0f, 1f)),
                new VertexTextureCoord5F(new Coord3F( 1f, 1f, 0f), new TexCoord2F(1f, 1f)),
                new VertexTextureCoord5F(new Coord3F( 1f,-1f, 0f), new TexCoord2F(1f, 0f)),
                new VertexTextureCoord5F(new Coord3F(-1f,-1f, 0f), new TexCoord2F(0f, 0f)));
        // @formatter:on
    }

    public Coord3F getVertices() {
        return vertices;
    }
    public TexCoord2F getTextureCoords() {
        return textureCoords;
    }

    @Override
    public int getSize() {
        // The vertex size is the position's size plus the texture coordinate's size.
        return vertices.getSize() + textureCoords.getSize();
    }

    @Override
    public void put(ByteBuffer buffer) {
        // The position must be written before the texture coordinate, because the attribute
        // offsets depend on this layout.
        vertices.put(buffer);
        textureCoords.put(buffer);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // The exact class check means an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        VertexTextureCoord5F that = (VertexTextureCoord5F) o;

        if (!vertices.equals(that.vertices)) {
            return false;
        }
        return textureCoords.equals(that.textureCoords);

    }

    @Override
    public int hashCode() {
        int result = vertices.hashCode();
        // Combines the two hashes with the usual multiplier of 31, so equal objects give equal
        // hashes.
        result = 31 * result + textureCoords.hashCode();
        return result;
    }
}
