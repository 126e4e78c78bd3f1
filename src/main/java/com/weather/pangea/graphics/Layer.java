/*
 * Wraps a native layer, identified by a long handle, and forwards level of detail, time and
 * destroy calls to native methods. The class's static block loads the native library before any of
 * these calls. A Java-side animated flag is combined with the native state to decide whether an
 * update is needed.
 */
package com.weather.pangea.graphics;

public abstract class Layer {
    static {
        LibraryLoader.loadLibrary();
    }
    /**
     * A non-zero native reference, passed as the first argument to every native call.
     */
    private final long handle;

    private boolean animated = false;
    protected Layer(long handle) {
        // Zero is treated as a null native reference and rejected here.
        if (handle == 0) {
            throw new IllegalArgumentException("Cannot create layer with a null reference");
        }
        this.handle = handle;
    }

    public void setLodToRender(int lod) {
        setLod(handle, lod);
    }

    public void setOpacity(float opacity) {
        // Nothing
    }

    public void setCurrentTime(long currentTime, long step) {
        setCurrentTime(handle, currentTime, step);
    }

    public void removeTime(long time) {
        removeTime(handle, time);
    }

    protected long getHandle() {
        return handle;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public boolean needsUpdate() {
        // While animated is set, the native query is skipped and the result is true.
        return animated || needsUpdate(handle);
    }

    public void destroy() {
        destroy(handle);
    }

    static native void setLod(long handle, int lod);

    static native void setCurrentTime(long handle, long currentTime, long step);

    static native void removeTime(long handle, long time);

    static native boolean needsUpdate(long handle);

    static native void destroy(long handle);
}
