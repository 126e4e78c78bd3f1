package com.weather.pangea.graphics;

/**
 * The Texture is opaque object representing the actual texture used on the GPU.
 */
public class Texture {

    static {
        LibraryLoader.loadLibrary();
    }

    /**
     * Non-zero only for textures made by createFromNative. Managed textures and placeholders keep
     * 0 and look up the handle through graphicsHandle and textureRef.
     */
    private final long handle;

    /**
     * -1 means there is no texture reference yet, or the texture has been destroyed.
     */
    private int textureRef = -1;
    private long graphicsHandle;

    /**
     * Creates a managed texture object.
     *
     * @param textureRef - The reference of the texture in the graphics object
     * @param graphicsHandle - The MapsGraphics object that owns the texture. This object must create this texture and must destroy it.
     * @return The resulting Texture object
     */
    static Texture createManagedTexture(int textureRef, long graphicsHandle) {
        // Managed texture: handle 0, with a valid ref and graphics handle.
        return new Texture(0, textureRef, graphicsHandle);
    }

    /**
     * Creates a Texture object based on a native handle. This handle is used to reference the
     * texture natively when using the texture in rendering. This method does not manage the
     * texture.
     *
     * @param handle - a raw pointer to the texture data to be used
     * @return The resulting Texture object created from the handle
     */
    static Texture createFromNative(long handle) {
        // Native texture: it has only a handle, so destroy() is a no-op and getTextureHandle
        // returns the handle directly.
        return new Texture(handle, -1, 0);
    }

    /**
     * Creates a texture that is only valid as a placeholder. It will only have a valid texture
     * after its texture reference has been set.
     *
     * @param graphicsHandle The Graphics object used to create the texture. When this texture is
     * destroyed it must be destroyed using this MapsGraphics object.
     * @return A Texture Placeholder
     */
    static Texture createPlaceholder(long graphicsHandle) {
        // Placeholder texture: it has a graphics handle but ref -1 until setTextureRef is called.
        return new Texture(0, -1, graphicsHandle);
    }

    private Texture(long handle, int textureRef, long graphicsHandle) {
        this.handle = handle;
        this.textureRef = textureRef;
        this.graphicsHandle = graphicsHandle;
    }

    /**
     * Destroys the texture. This should only be called when the MapsGraphics that was used to
     * create the texture is being destroyed or when you are completely finished with this texture.
     * This will not change the {@link #isManagedTexture()} value.
     */
    public void destroy() {
        int textureRef = this.textureRef;
        // This is a no-op for native textures, for placeholders without a ref, and for textures
        // already destroyed.
        if (textureRef == -1) {
            return;
        }

        long graphicsHandle = this.graphicsHandle;
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot destroy texture after MapsGraphics that " +
                    "created it has been destroyed");
        }

        Texture.destroy(graphicsHandle, textureRef);
        // Resetting the ref makes a repeated destroy a no-op. graphicsHandle is left unchanged, so
        // isManagedTexture() keeps its value.
        this.textureRef = -1;
    }

    /**
     * Indicates if this texture is managed by a graphics object.
     *
     * @return True if the texture has an associated graphics object, otherwise false.
     */
    boolean isManagedTexture() {
        return graphicsHandle != 0;
    }

    /** @return The native handle of the texture. */
    long getTextureHandle() {
        long handle = this.handle;
        // A native handle is returned without any graphics-state check.
        if (handle != 0) {
            return handle;
        }

        long graphicsHandle = this.graphicsHandle;
        // The graphics handle is checked before the ref, so an orphaned placeholder reports the
        // graphics error.
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot destroy texture after MapsGraphics that " +
                    "created it has been destroyed");
        }

        int textureRef = this.textureRef;
        if (textureRef < 0) {
            throw new IllegalStateException("Texture has not been created yet");
        }

        return getTextureHandle(graphicsHandle, textureRef);
    }

    /**
     * For a managed texture this method returns 0. For textures that are created directly from
     * handles it returns that handle.
     *
     * @return The handle of the texture created from the handle if it is a non-managed texture.
     */
    long getHandle() {
        return handle;
    }

    int getTextureRef() {
        return textureRef;
    }

    void setTextureRef(int textureRef) {
        this.textureRef = textureRef;
    }

    void clearGraphics() {
        graphicsHandle = 0;
    }

    long getGraphicsHandle() {
        return graphicsHandle;
    }

    static native long getTextureHandle(long graphicsHandle, int textureRef);

    static native void destroy(long graphicsHandle, int textureRef);
}
