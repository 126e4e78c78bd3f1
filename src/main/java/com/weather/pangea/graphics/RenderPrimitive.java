package com.weather.pangea.graphics;

import java.util.Collection;
import java.util.Iterator;

/**
 * Wraps a native render primitive created from one mesh, one shader and a set of textures. The
 * handle is fixed at construction and is not reset by destroy().
 */
public class RenderPrimitive {

    static {
        LibraryLoader.loadLibrary();
    }

    private final long handle;

    /**
     * Constructs a RenderPrimitive.
     *
     * @param mesh     - the mesh defining the primitive
     * @param shader   - the shader that will be used to draw the primitive
     * @param textures The collection of texture that the shader expects to be provided
     */
    public RenderPrimitive(Mesh mesh, Shader shader, Collection<Texture> textures) {
        // Handles are filled in the collection's iteration order, so that order decides which
        // texture lands at each index passed to the native side.
        long[] textureHandles = new long[textures.size()];

        Iterator<Texture> iterator = textures.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            // This can throw IllegalStateException for a placeholder or orphaned texture, before
            // the mesh and shader check runs.
            textureHandles[i] = iterator.next().getTextureHandle();
            i++;
        }


        long graphicsHandle = mesh.getGraphicsHandle();

        // The mesh and shader must share one graphics handle. The check runs before create, so no
        // native primitive is made for a mismatched pair.
        if (shader.getGraphicsHandle() != graphicsHandle) {
            throw new IllegalArgumentException("mesh and shader must belong to the same graphics instance");
        }

        handle = create(graphicsHandle, mesh.getMeshRef(), shader.getShaderRef(), textureHandles);
    }

    /**
     * Sets the specific blend mode for this primitive. This will override the specific blend mode
     * for the renderer itself.
     *
     * @param mode The blending mode to use.
     */
    public void setBlendMode(BlendMode mode) {
        setBlendMode(handle, mode.getModeCode());
    }


    /**
     * Destroys the primitive and frees any associated native resources. This will not destroy the primitive
     * attributes or textures associated with this object.<br/>
     * <br/>
     * This object cannot be reused after calling this method.
     */
    public void destroy() {
        destroy(handle);
    }

    long getHandle() {
        return handle;
    }

    static native long create(long graphicsHandle, int meshRef, int shaderRef, long[] textureHandles);

    static native void setBlendMode(long handle, int blendFuncModeCode);

    static native void destroy(long handle);
}
