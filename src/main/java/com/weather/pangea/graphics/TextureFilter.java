package com.weather.pangea.graphics;

/**
 * The filter a texture is sampled with when shrunk or magnified, with the code the native side
 * uses.
 */
public enum TextureFilter {
    NEAREST(0),
    LINEAR(1);

    private final int code;

    TextureFilter(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
