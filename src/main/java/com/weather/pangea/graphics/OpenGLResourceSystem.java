package com.weather.pangea.graphics;

/**
 * Stand-in for the native renderer's store of OpenGL resources (textures, buffers, shaders) that
 * the layers and tiles of one {@link MapGraphics} share. Layers and tiles pass its handle to their
 * native create calls. The native renderer library is not in this tree: where {@link LibraryLoader}
 * could not load it, the handle stays 0 and the calls below do nothing, so the Java side runs.
 */
public class OpenGLResourceSystem {

    /**
     * Zero when there is no native instance: the library is missing or destroy() has run.
     */
    volatile long handle;

    public OpenGLResourceSystem() {
        handle = LibraryLoader.loadLibrary() ? create() : 0;
    }

    /**
     * Drops the GL names of the lost context, so the resources are built again in the new one.
     */
    public void recoverFromContextLoss() {
        long localHandle = handle;
        if (localHandle != 0) {
            recoverFromContextLoss(localHandle);
        }
    }

    /**
     * Frees the native instance; later calls do nothing.
     */
    public synchronized void destroy() {
        long localHandle = handle;
        if (localHandle != 0) {
            handle = 0;
            destroy(localHandle);
        }
    }

    static native long create();

    static native void recoverFromContextLoss(long handle);

    static native void destroy(long handle);
}
