package com.weather.pangea.graphics;

import javax.annotation.Nullable;

/**
 * The Shader object is designed to be subclassed for use with specific shader programs that you
 * write. The shader classes produced with the Shader object are required to be used to add the
 * shaders to the {@link MapGraphics} object as well as create {@link RenderPrimitive}
 * objects to render the specific mesh.<br/>
 * <br/>
 * Shader objects need to be compiled using the {@link #compile(String, String)} method prior to
 * use.
 */
public abstract class Shader {

    static {
        LibraryLoader.loadLibrary();
    }

    /**
     * Zero before the shader is added to a graphics instance, and again after destroy() or
     * clearGraphics().
     */
    private long graphicsHandle;
    /**
     * A negative value means the shader has not been added yet. checkThatShaderExists and destroy
     * both test for it.
     */
    private int shaderRef = -1;

    /**
     * Compiles the shader programs. The vertex and fragment shader sources must not be null.
     *
     * @param vertexShaderSource    The source for the vertex shader.
     * @param fragmentShaderSource  The source for the fragment shader.
     */
    public void compile(String vertexShaderSource, String fragmentShaderSource) {
        // The null checks run before the state check, so null sources report a
        // NullPointerException even on a shader that has not been added.
        checkNotNull(vertexShaderSource, "vertexShaderSource cannot be null");
        checkNotNull(fragmentShaderSource, "fragmentShaderSource cannot be null");

        checkThatShaderExists();

        compile(graphicsHandle, shaderRef, this, vertexShaderSource, fragmentShaderSource);
    }

    /**
     * Destroys the shader and all associated native resources. It cannot be reused after calling
     * this method.
     */
    public void destroy() {
        // On a shader that was never added this returns quietly. After a destroy the ref stays
        // non-negative but the handle is 0, so a second destroy throws.
        int shaderRef = this.shaderRef;
        if (shaderRef < 0) {
            return;
        }

        long graphicsHandle = this.graphicsHandle;
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot destroy shader more than once or after " +
                    "MapsGraphics that created it has been destroyed");
        }

        destroy(graphicsHandle, shaderRef);

        // Zeroing the handle makes every later compile or attribute call throw.
        clearGraphics();
    }

    void clearGraphics() {
        graphicsHandle = 0;
    }

    int getShaderRef() {
        return shaderRef;
    }

    /**
     * Both values must be set before compile or any attribute call can get past
     * checkThatShaderExists.
     */
    void setGraphicsReferences(int shaderRef, long graphicsHandle) {
        this.shaderRef = shaderRef;
        this.graphicsHandle = graphicsHandle;
    }

    long getGraphicsHandle() {
        return graphicsHandle;
    }

    /**
     * Defines a vertex attribute used by the shader. Note, this attributes name and size must
     * match the layout in the shader program.
     *
     * @param name      The name of the vertex attribute as defined by the shader
     * @param size      The number of components used by this attribute
     * @param offset    The offset in bytes of the data for this attribute.
     */
    protected void addVertexAttribute(String name, int size, long offset) {
        checkNotNull(name, "name cannot be null");
        // The offset is in bytes, and zero is allowed.
        if (offset < 0) {
            throw new IllegalArgumentException("offset cannot be negative");
        }

        // This range matches the rule in VertexData that each attribute is 1 to 4 floats or ints.
        if (size < 1 || size > 4) {
            throw new IllegalArgumentException("size must be 1, 2, 3, or 4");
        }

        checkThatShaderExists();

        addVertexAttribute(graphicsHandle, shaderRef, name, size, offset);
    }

    /**
     * Defines a shader uniform that will be read from by the shader. Note, this attributes name and size
     * must match the layout in the shader program.
     *
     * @param name      The name of the uniform as defined in the shader.
     * @param count     The number of items in this uniform, this should always be set to one unless
     *                  this uniform is represents an array.
     * @param uniformId The identifier for the uniform.
     */
    protected void addUniformAttribute(String name, int count, UniformType uniformId) {
        // count is not validated here. A null uniformId throws a NullPointerException when
        // getUniformId is called.
        checkNotNull(name, "name cannot be null");

        checkThatShaderExists();

        addUniformAttribute(graphicsHandle, shaderRef, name, count, uniformId.getUniformId());
    }

    /**
     * Sets the index in the uniform struct that will be used to get the associated texture unit. This
     * is needed so that the the OpenGL textures can be properly bound prior to render.
     *
     * @param uniformOffset The offset of the struct
     * @param textureUnit   The OpenGL texture unit.
     * @param preferredIndex The index into the uniform/attribute buffer.
     */
    protected void setUniformTextureIndex(long uniformOffset, int textureUnit, int preferredIndex) {
        checkThatShaderExists();

        setUniformTextureIndex(graphicsHandle, shaderRef, uniformOffset, textureUnit,
                preferredIndex);
    }

    /**
     * If any Uniform data is needed then you must create a dedicated native object for that data.
     *
     * @param graphicsHandle The handle of the graphics instance.
     * @return Returns a handle to the buffer allocated for this shader's uniform data.
     */
    protected native long createNative(long graphicsHandle);

    /**
     * Does nothing by default. Subclasses may override it.
     */
    protected void onUniformDataCreated(long uniformData) { }

    private void checkThatShaderExists() {
        // The ref is tested first, so a shader that was never added gets the "before" message
        // rather than the "after" one.
        if (shaderRef < 0) {
            throw new IllegalStateException("Cannot use shader before it is added to a MapGraphics");
        }

        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot use shader after it or the MapsGraphic that " +
                    "owns it has been destroyed");
        }
    }

    private void checkNotNull(@Nullable Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }

    static native void addVertexAttribute(long graphicsHandle, int shaderRef, String name,
                                          int size, long offset);

    static native void setUniformTextureIndex(long graphicsHandle, int shaderRef, long offset,
                                              int textureUnitId, int preferredIndex);

    static native void addUniformAttribute(long graphicsHandle, int shaderRef, String name,
                                           int size, int uniformId);

    static native void compile(long graphics, int shaderRef, Shader shader, String vertexShader,
                               String fragmentShader);

    static native void destroy(long graphicsHandle, int shaderRef);
}
