package com.weather.pangea.graphics;

/**
 * The channel layout of image data, with the code the native side uses and the number of values
 * per pixel.
 */
public enum ImageFormat {
    RGBA(0, 4);

    private final int code;
    private final int dataPerPixels;

    ImageFormat(int code, int dataPerPixels) {
        this.code = code;
        this.dataPerPixels = dataPerPixels;
    }

    public int getCode() {
        return code;
    }

    public int getDataPerPixels() {
        return dataPerPixels;
    }
}
