package com.weather.pangea.graphics;

/**
 * The GLSL type of a shader uniform, with the id the native side uses for it.
 */
public enum UniformType {
    FLOAT(0),
    VEC2(1),
    VEC3(2),
    VEC4(3),
    MAT4(4),
    SAMPLER_2D(5);

    private final int uniformId;

    UniformType(int uniformId) {
        this.uniformId = uniformId;
    }

    public int getUniformId() {
        return uniformId;
    }
}
