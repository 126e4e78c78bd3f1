/*
 * Holds a vertex and fragment shader source pair, rejecting null for either in the constructor.
 * Instances are compared, hashed and printed by both strings together, so two instances with
 * identical text are interchangeable as map keys or set members.
 */
package com.weather.pangea.render;

import com.weather.pangea.internal.Preconditions;

import javax.annotation.Nullable;

/**
 * The {@link ShaderSource} class is an immutable class to contain the raw vertex and fragment shader code.
 */

public class ShaderSource {

    private final String vertexSource;
    private final String fragmentSource;

    public ShaderSource(String vertexSource, String fragmentSource) {
        this.vertexSource = Preconditions.checkNotNull(vertexSource, "vertexSource cannot be null");
        this.fragmentSource = Preconditions.checkNotNull(fragmentSource, "fragmentSource cannot be null");
    }

    public String getVertexSource() {
        return vertexSource;
    }

    public String getFragmentSource() {
        return fragmentSource;
    }

    /**
     * Equality needs both sources to match and the exact same runtime class, so a subclass
     * instance never equals a plain ShaderSource even with identical text.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShaderSource that = (ShaderSource) o;

        if (!vertexSource.equals(that.vertexSource)) return false;
        return fragmentSource.equals(that.fragmentSource);
    }

    @Override
    public int hashCode() {
        // Combines the two string hashes as 31 * vertexHash + fragmentHash, which stays consistent
        // with equals because both fields take part.
        int result = vertexSource.hashCode();
        result = 31 * result + fragmentSource.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ShaderSource{" +
                "vertexSource='" + vertexSource + '\'' +
                ", fragmentSource='" + fragmentSource + '\'' +
                '}';
    }
}
