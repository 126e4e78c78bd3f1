package com.weather.pangea.graphics;

/**
 * The type of each value of texture or render target data, with the code the native side uses
 * and its size in bytes.
 */
public enum DataType {
    BYTE(0, 1),
    FLOAT(1, 4);

    private final int code;
    private final int size;

    DataType(int code, int size) {
        this.code = code;
        this.size = size;
    }

    public int getCode() {
        return code;
    }

    public int getSize() {
        return size;
    }
}
