package com.weather.pangea.graphics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

public class MapGraphics {

    static {
        // The native library must be loaded before any native method in this class runs, so it is
        // loaded once when the class initialises rather than in a constructor.
        LibraryLoader.loadLibrary();
    }

    private static final int GLES_30_VERSION = 0x00030000;

    /**
     * Weak keys mean tracking never keeps a shader, texture, mesh or render target alive. An
     * object the caller has dropped may vanish from these sets before destroy() runs.
     */
    private final Collection<Shader> shaders = Collections.newSetFromMap(new WeakHashMap<Shader, Boolean>());
    private final Collection<Texture> textures = Collections.newSetFromMap(new WeakHashMap<Texture, Boolean>());
    /**
     * Layers are held strongly and in insertion order, because getLayers() and layerNeedsUpdate()
     * walk them. A list allows the same layer to appear twice.
     */
    private final Collection<Layer> layers = new ArrayList<Layer>();
    private final Collection<Mesh> meshes = Collections.newSetFromMap(new WeakHashMap<Mesh, Boolean>());
    private final Collection<RenderTarget> renderTargets = Collections.newSetFromMap(new WeakHashMap<RenderTarget, Boolean>());
    /**
     * Field initialisers run before the constructor body, so this handle is ready when the
     * constructor passes it to both native create calls.
     */
    private final OpenGLResourceSystem glResourceSystem = new OpenGLResourceSystem();
    private long nativeLibraryHandle;
    /**
     * Set once at construction and passed to every non-library native call. It is not changed by
     * destroy().
     */
    private final long handle;
    private AssetManager theAssetManager;

    public class ParticleSystem {

        /**
         * These values go to setColorSource as a raw int. Nothing in Java checks the range.
         */
        public static final int COLOR_SOURCE_NONE = 0;
        public static final int COLOR_SOURCE_PROGRESS = 1;
        public static final int COLOR_SOURCE_TEMPERATURE = 2;
        public static final int COLOR_SOURCE_SPEED = 3;

        /**
         * Zero in either handle means no native instance. The public no-argument constructor
         * leaves both at zero, so that object reports isNull().
         */
        private long libraryHandle = 0;
        private long instanceHandle = 0;

        public ParticleSystem() {

        }

        /**
         * Both handles must be nonzero here; a zero in either throws IllegalArgumentException.
         */
        ParticleSystem(long libraryHandle, long instanceHandle) {
            if(0 == libraryHandle) {
               throw new IllegalArgumentException("libraryHandle cannot be null");
            }
            this.libraryHandle = libraryHandle;
            if(0 == instanceHandle) {
               throw new IllegalArgumentException("instanceHandle cannot be null");
            }
            this.instanceHandle = instanceHandle;
        }

        /**
         * A destroyed instance reports isNull() as well, since destroy() zeroes both handles.
         */
        public boolean isNull() { return (0 == libraryHandle || 0 == instanceHandle); }
        public boolean isValid() { return !isNull(); }

        private void sanityCheck() {
            if (isNull()) {
                throw new IllegalStateException("ParticleSystem isNull()");
            }
        }
        
        /**
         * Clearing both handles after the native destroy makes any later call, including a second
         * destroy(), fail in sanityCheck instead of reaching native code.
         */
        public void destroy() {
            sanityCheck();

            NativeLibrary_Particles_destroy(libraryHandle, instanceHandle);
            libraryHandle = 0;
            instanceHandle = 0;
        }
 
        public void setSpriteSheet(Bitmap bitmap) {
            sanityCheck();

            NativeLibrary_Particles_setSpriteSheet(libraryHandle, instanceHandle, bitmap);
        }

        public void setUv(Bitmap bitmap) {
            sanityCheck();

            NativeLibrary_Particles_setUv(libraryHandle, instanceHandle, bitmap);
        }

        public void setUvMapRegion(float top, float right, float bottom, float left) {
            sanityCheck();

            NativeLibrary_Particles_setUvMapRegion(libraryHandle, instanceHandle, top, right, bottom, left);
        }

        public void setPalette(Bitmap bitmap) {
            sanityCheck();

            NativeLibrary_Particles_setPalette(libraryHandle, instanceHandle, bitmap);
        }

        public void setColor(float r, float g, float b, float a) {
            sanityCheck();

            NativeLibrary_Particles_setColor(libraryHandle, instanceHandle, r, g, b, a);
        }
        
        public void setColorWeights(float inertia, float gain, float decay, float stillSet) {
            sanityCheck();

            NativeLibrary_Particles_setColorWeights(libraryHandle, instanceHandle, inertia, gain, decay, stillSet);
        }

        public void setColorSource(int source) {
            sanityCheck();

            NativeLibrary_Particles_setColorSource(libraryHandle, instanceHandle, source);
        }

        public void setSpeedRange(float min, float max) {
            sanityCheck();

            NativeLibrary_Particles_setSpeedRange(libraryHandle, instanceHandle, min, max);
        }

        public float[] getSpeedRange() {
            sanityCheck();

            // Two native reads make up the pair: index 0 is the lower bound, index 1 the upper.
            return new float[] {
                    NativeLibrary_Particles_getSpeedRangeLowerBound(libraryHandle, instanceHandle),
                    NativeLibrary_Particles_getSpeedRangeUpperBound(libraryHandle, instanceHandle)
            };
        }

        public void setInertia(float inertia) {
            sanityCheck();

            NativeLibrary_Particles_setInertia(libraryHandle, instanceHandle, inertia);
        }

        public float getInertia() {
            sanityCheck();

            return NativeLibrary_Particles_getInertia(libraryHandle, instanceHandle);
        }

        public void setTailLength(float tailLength) {
            sanityCheck();

            NativeLibrary_Particles_setTailLength(libraryHandle, instanceHandle, tailLength);
        }

        public float getTailLength(float dt) {
            sanityCheck();

            return NativeLibrary_Particles_getTailLength(libraryHandle, instanceHandle);
        }

        public void setTailSpringConstant(float k) {
            sanityCheck();

            NativeLibrary_Particles_setTailSpringConstant(libraryHandle, instanceHandle, k);
        }

        public float getTailSpringConstant() {
            sanityCheck();

            return NativeLibrary_Particles_getTailSpringConstant(libraryHandle, instanceHandle);
        }

        @Deprecated
        public void setTemperaturePalette(Bitmap bitmap) {
            // Equivalent to setPalette.
            setPalette(bitmap);
        }

        public void setTemperatureData(Bitmap bitmap) {
            sanityCheck();

            NativeLibrary_Particles_setTemperatureData(libraryHandle, instanceHandle, bitmap);
        }

        public void setTemperatureMapRegion(float top, float right, float bottom, float left) {
            sanityCheck();

            NativeLibrary_Particles_setTemperatureMapRegion(libraryHandle, instanceHandle, top, right, bottom, left);
        }

        public void setDurationScale(float scale) {
            sanityCheck();

            NativeLibrary_Particles_setDurationScale(libraryHandle, instanceHandle, scale);
        }

        public void setUvt(Bitmap bitmap) {
            sanityCheck();

            // The same bitmap feeds both the UV channel and the temperature data, so one image
            // must carry both.
            NativeLibrary_Particles_setUv(libraryHandle, instanceHandle, bitmap);
            NativeLibrary_Particles_setTemperatureData(libraryHandle, instanceHandle, bitmap);
        }

        public void setParticleSpriteSize(float width, float height) {
            sanityCheck();

            // Native code takes half extents. A 10 by 4 sprite is sent as 5 by 2.
            NativeLibrary_Particles_setExtent(libraryHandle, instanceHandle, width * 0.5f, height * 0.5f);
        }

        public void setParticleMinExtent(float width, float height) {
            // Doubling here cancels the halving in setParticleSpriteSize, so the native extent
            // equals the arguments. Passing 3 by 2 gives a sprite size of 6 by 4 and an extent of
            // 3 by 2.
            setParticleSpriteSize(width * 2, height * 2);
        }
        
        public void enable() {
            sanityCheck();

            NativeLibrary_Particles_setEnabled(libraryHandle, instanceHandle, true);
        }

        public void disable() {
            sanityCheck();

            NativeLibrary_Particles_setEnabled(libraryHandle, instanceHandle, false);
        }

        public void enableClipping(boolean enable) {
            sanityCheck();

            NativeLibrary_Particles_enableClipping(libraryHandle, instanceHandle, enable);
        }

        public void setClipRegion(float minLon, float maxLon, float minLat, float maxLat) {
            sanityCheck();

            NativeLibrary_Particles_setClipRegion(libraryHandle, instanceHandle, minLon, maxLon, minLat, maxLat);
        }

        @Deprecated
        public void enableWrapping(boolean enable) {
            // The forwarded call is a no-op, so this method has no effect whatever the argument.
            enableUvWrapping(true);
        }
        
        public void enableUvDebugging(boolean enable) {
            sanityCheck();

            NativeLibrary_Particles_enableUvDebugging(libraryHandle, instanceHandle, enable);
        }

        public void setMaxDuration(float seconds) {
            sanityCheck();

            NativeLibrary_Particles_setMaxDuration(libraryHandle, instanceHandle, seconds);
        }

        public float getMaxDuration() {
            sanityCheck();

            return NativeLibrary_Particles_getMaxDuration(libraryHandle, instanceHandle);
        }

        public void setFadeIn(float startLevel, float seconds) {
            sanityCheck();

            NativeLibrary_Particles_setFadeIn(libraryHandle, instanceHandle, startLevel, seconds);
        }

        public void setFadeOut(float startLevel, float duration) {
            sanityCheck();

            NativeLibrary_Particles_setFadeOut(libraryHandle, instanceHandle, startLevel, duration);
        }

        public void setMaxParticleCount(long maxParticles) {
            sanityCheck();

            NativeLibrary_Particles_setMaxParticleCount(libraryHandle, instanceHandle, maxParticles);
        }

        public void setEmissionRate(float ratePerSecond) {
            sanityCheck();

            NativeLibrary_Particles_setEmissionRate(libraryHandle, instanceHandle, ratePerSecond);
        }

        public long getMaxParticleCount() {
            sanityCheck();

            return NativeLibrary_Particles_getMaxParticleCount(libraryHandle, instanceHandle);
        }

        public float getEmissionRate() {
            sanityCheck();

            return NativeLibrary_Particles_getEmissionRate(libraryHandle, instanceHandle);
        }

        /**
         * From here down, members return constants or do nothing. They never touch the native
         * instance and skip sanityCheck, so they do not throw on a null or destroyed
         * ParticleSystem.
         */
        public float getStillParticleSpeed() {
            return 0;
        }

        public void setStillParticleSpeed(float speed) {
            // no-op
        }

        @Deprecated
        public void setUvScale(float scale) {
            // no-op
        }

        public void setUvScalingFactors(float[] factors) {
            // no-op
        }

        public InterpolationKind getUvScalingFactorsInterpolation() {
            return InterpolationKind.NEAREST;
        }

        public void setUvScalingFactorsInterpolation(InterpolationKind kind) {
            // no-op
        }

        @Deprecated
        public void enableStillParticlesRemoval(boolean enable) {
            // no-op
        }

        public boolean isStillParticlesRemovalEnabled() {
            return true;
        }

        public void enableTemperatureWrapping(boolean enable) {
            // no-op
        }

        @Deprecated
        public void enableUvWrapping(boolean enable) {
            // no-op
        }

        @Deprecated
        public void enableZoomDependantVelocity(float speedAtHighZoomFactor, float speedAtLowZoomFactor) {
            // no-op
        }

        @Deprecated
        public void disableZoomDependantVelocity() {
            // no-op
        }

    }

    public static boolean isGles30Supported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // reqGlEsVersion packs the major version in the high 16 bits and the minor version in the
        // low 16. For example, 3.1 is 0x00030001 and passes, while 2.0 is 0x00020000 and fails.
        int ver = am.getDeviceConfigurationInfo().reqGlEsVersion;

        return ver >= GLES_30_VERSION;
    }

    public void pause() {
        // pause, resume and drawEx require the library handle, which is zero after destroy().
        if(0 == nativeLibraryHandle) {
            throw new IllegalStateException("nativeLibraryHandle is 0");
        }
        NativeLibrary_pause(nativeLibraryHandle);
    }

    public void resume() {
        if(0 == nativeLibraryHandle) {
            throw new IllegalStateException("nativeLibraryHandle is 0");
        }
        NativeLibrary_resume(nativeLibraryHandle);
    }

    /**
     * Updates the native library with the given bounds and elapsed time, then draws.
     * 
     * @param uncorrectedTop The top of the view in abstract graphics coordinates.
     * @param uncorrectedRight The right of the view in abstract graphics coordinates.
     * @param uncorrectedBottom The bottom of the view in abstract graphics coordinates.
     * @param uncorrectedLeft The left of the view in abstract graphics coordinates.
     * @param elapsedSeconds The amount of time that has passed since the last call.
     */
    public void drawEx(float uncorrectedTop, float uncorrectedRight, float uncorrectedBottom, float uncorrectedLeft, float elapsedSeconds) {
        if(0 == nativeLibraryHandle) {
            throw new IllegalStateException("nativeLibraryHandle is 0");
        }
        // Update runs before draw so the frame drawn reflects these bounds and this elapsed time.
        NativeLibrary_update(nativeLibraryHandle, uncorrectedTop, uncorrectedRight, uncorrectedBottom, uncorrectedLeft, elapsedSeconds);
        NativeLibrary_draw(nativeLibraryHandle);
    }

    /**
     * Drawing happens in drawEx; this method does nothing.
     */
    public void draw() {
        // Intentionally empty.
    }

    /**
     * Check to see if graphics need to update.  If they do, call update().
     * @return True if there is an update to perform, false otherwise.
     */
    public boolean needsUpdate() {
        return needsUpdate(handle);
    }

    public boolean layerNeedsUpdate() {
        // Iterates a copy and returns at the first layer that needs an update. With no layers the
        // result is false.
        Collection<Layer> theLayers = getLayers();
        for(Layer layer: theLayers) {
            if(layer.needsUpdate()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Update anything related to graphics.
     */
    public void update() {
        update(handle);
    }

    /**
     * Set the screen bounds.
     *
     * @param bounds The bounds of the display for graphics to create a drawing matrix.
     */
    @Deprecated
    public void setScreenBounds(MapRect bounds) {
        setScreenBounds(handle, bounds.getTop(), bounds.getRight(), bounds.getBottom(), bounds.getLeft());
    }

    /**
     * Add shader.
     *
     * @param shader The shader to add.
     */
    public void addShader(Shader shader) {
        // The native shader is created against the GL resource system, registered with the
        // graphics instance, and the returned id plus this instance's handle go back to the
        // shader. Only then is it tracked.
        shader.setGraphicsReferences(addShader(handle, shader.createNative(glResourceSystem.handle)), handle);
        shaders.add(shader);
    }

    /**
     * Create a texture.  This is a 4-byte per pixel RGBA texture.
     * 
     * @param width The width of the texture in pixels.
     * @param height The height of the texture in pixels.
     * @param buffer A native buffer that is of equal size to the input in bytes.
     * @return The texture identifier needed to change it's internals.
     */
    public Texture createTexture(int width, int height, ByteBuffer buffer, @Nullable TextureCreatedCallback callback) {
        // Byte data with the RGBA defaults of the overload below.
        return createTexture(width, height, DataType.BYTE, buffer, callback);
    }

    /**
     * Create an RGBA texture.
     * 
     * @param width The width of the texture in pixels.
     * @param height The height of the texture in pixels.
     * @param dataType The type of data that will make up the buffer (float or byte).
     * @param buffer A native buffer that is of equal size to the input in bytes.
     * @return The texture identifier needed to change it's internals.
     */
    public Texture createTexture(int width, int height, DataType dataType, ByteBuffer buffer, @Nullable TextureCreatedCallback callback) {
        // Both formats are RGBA, alpha is marked premultiplied, and both filters are linear.
        return createTexture(width, height, dataType, ImageFormat.RGBA, ImageFormat.RGBA, true, TextureFilter.LINEAR, TextureFilter.LINEAR, buffer, callback);
    }

    /**
     * Create a texture.
     * 
     * @param width The width of the texture in pixels.
     * @param height The height of the texture in pixels.
     * @param dataType The data type of the buffer (byte or float).
     * @param textureFormat The internal texture format (RGB or RGBA).
     * @param dataFormat The data format of the buffer (RGB or RGBA).
     * @param premultipliedAlpha Texture contains premultiplied or no alpha.
     * @param minification The minification filter for the texture (linear or nearest).
     * @param magnification The magnification filter for the texture (linear or nearest).
     * @param buffer A native buffer that is of equal size to the input in bytes.
     * @return The texture identifier needed to change it's internals.
     */
    public Texture createTexture(int width, int height, DataType dataType, ImageFormat textureFormat, ImageFormat dataFormat, boolean premultipliedAlpha, TextureFilter minification, TextureFilter magnification, ByteBuffer buffer, @Nullable TextureCreatedCallback callback) {
        if(width <= 0) {
            throw new IllegalArgumentException("image width must be greater than zero; it was " + width);
        }
        if(height <= 0) {
            throw new IllegalArgumentException("image height must be greater than zero; it was " + height);
        }
        
        // The expected buffer size is width times height times values per pixel times bytes per
        // value. If the format gives 4 values and the type is 1 byte, a 256 by 256 texture needs
        // 262144 bytes.
        GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(buffer, width, height, dataFormat.getDataPerPixels() * dataType.getSize());
        
        // The placeholder exists before the native call so native code can receive the Texture
        // object. Its ref is set from the value that call returns.
        Texture texture = Texture.createPlaceholder(handle);
        texture.setTextureRef(createTexture(handle, width, height, dataType.getCode(), textureFormat.getCode(), dataFormat.getCode(), premultipliedAlpha, minification.getCode(), magnification.getCode(), buffer, callback, texture));
        textures.add(texture);
        return texture;
    }
    
    /**
     * Create an empty mesh.
     * 
     * @return The mesh.
     */
    public Mesh createMesh() {
        Mesh mesh = new Mesh(createMesh(handle), handle);
        meshes.add(mesh);
        return mesh;
    }
    
    /**
     * Create a render target backed by a new texture.
     * 
     * @param width The width of the render target.
     * @param height The height of the render target.
     * @param dataType The byte or float type to use for the render target.
     * @param stencilEnabled Enable the stencil.
     * @return The created RenderTarget.
     */
    public RenderTarget createRenderTarget(int width, int height, DataType dataType, boolean stencilEnabled) {
        if(width <= 0) {
            throw new IllegalArgumentException("width must be greater than zero; it was " + width);
        }
        if(height <= 0) {
            throw new IllegalArgumentException("height must be greater than zero; it was " + height);
        }
        Texture texture = Texture.createPlaceholder(handle);
        // The placeholder is tracked before the native call, so destroy() reaches it even if
        // creation goes no further.
        textures.add(texture);
        int nativeRenderTarget = createRenderTargetWithoutTexture(handle, width, height, dataType.getCode(), stencilEnabled, texture);
        RenderTarget renderTarget = new RenderTarget(handle, nativeRenderTarget, true, texture);
        renderTargets.add(renderTarget);
        return renderTarget;
    }

    /**
     * Create a render target using an existing texture.
     * 
     * @param texture The texture to use to create the render target.
     * @param stencilEnabled Whether to enable a stencil with the target.
     * @return The new render target.
     */
    public RenderTarget createRenderTarget(Texture texture, boolean stencilEnabled) {
        int textureRef = texture.getTextureRef();
        long textureHandle = texture.getHandle();
        // A negative ref and a zero handle each mean that form of the texture does not exist yet.
        // With both missing there is nothing to attach the target to. When the handle is nonzero
        // it is used, even if a ref is also present.
        boolean uiThread = textureRef < 0;
        boolean glThread = textureHandle == 0;
        if(uiThread && glThread) {
            throw new IllegalArgumentException("Texture not created yet");
        }
        int nativeRenderTarget;
        if(glThread) {
            nativeRenderTarget = createRenderTargetWithTextureRef(handle, textureRef, stencilEnabled);
        } else {
            nativeRenderTarget = createRenderTargetWithTexture(handle, textureHandle, stencilEnabled);
        }
        // Passing false marks the texture as supplied by the caller. The other overload passes
        // true for the texture it creates.
        RenderTarget renderTarget = new RenderTarget(handle, nativeRenderTarget, false, texture);
        renderTargets.add(renderTarget);
        return renderTarget;
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
        // The Java list is updated before native registration. Adding the same layer twice puts
        // two entries in the list.
        addLayer(handle, layer.getHandle());
    }

    public void removeLayer(Layer layer) {
        // Native removal happens only when the list held the layer. Removing an unknown layer does
        // nothing, and one call removes one occurrence.
        if(layers.remove(layer)) {
            removeLayer(handle, layer.getHandle());
        }
    }
    
    /**
     * Set the world bounds.
     *
     * @param bounds The bounds that are in use right now.
     */
    @Deprecated
    public void setWorldBounds(MapRect bounds) {
        setWorldBounds(handle, bounds.getTop(), bounds.getRight(), bounds.getBottom(), bounds.getLeft());
    }

    /**
     * Queue a runnable on the native graphics system.
     *
     * @param runnable The runnable to execute.
     */
    public void queueEvent(Runnable runnable) {
        queueEvent(handle, runnable);
    }

    /**
     * Set the level of detail to render.
     *
     * @param level The level of detail to set.
     */
    public void setLodToRender(int level) {
        setLod(handle, level);
    }
    
    protected long getHandle() {
        return handle;
    }

    protected MapGraphics(MapGraphics other) {
        // Only the asset manager carries over. The copy gets new native instances and none of the
        // layers, shaders, textures or meshes.
        this(other.theAssetManager);
    }

    public MapGraphics(AssetManager theAssetManager) {
        // The library handle and the graphics handle are created separately, both against the same
        // GL resource system.
        nativeLibraryHandle = NativeLibrary_create(glResourceSystem.handle);
        handle = create(glResourceSystem.handle);
        this.theAssetManager = theAssetManager;
    }

    @Override
    public MapGraphics clone() {
        return new MapGraphics(this);
    }

    List<Layer> getLayers() {
        // Returns a copy, so callers cannot change the tracked list, and iterating it is
        // unaffected by later adds or removes.
        return new ArrayList<Layer>(layers);
    }
    
    /**
     * Teardown order matters. Java wrappers drop their graphics references first, then the GL
     * resource system goes, then the graphics instance, then the native library. Only objects
     * still reachable in the weak sets are cleared.
     */
    public void destroy() {
        for(Shader shader: shaders) {
            if(shader != null) {
                shader.clearGraphics();
            }
        }
        for(Texture texture: textures) {
            if(texture != null) {
                texture.clearGraphics();
            }
        }
        for(Mesh mesh: meshes) {
            if(mesh != null) {
                mesh.clearGraphics();
            }
        }
        for(RenderTarget renderTarget: renderTargets) {
            if(renderTarget != null) {
                renderTarget.clearGraphics();
            }
        }
        glResourceSystem.destroy();
        destroy(handle);

        NativeLibrary_destroy(nativeLibraryHandle);
        // Zeroing the library handle makes pause, resume, drawEx and createParticleSystemWithXML
        // throw IllegalStateException after destroy. Without it they would pass a freed handle to
        // native code.
        nativeLibraryHandle = 0;
    }

    public ParticleSystem createParticleSystemWithAsset(String assetName) {
        return null;
    }

    public ParticleSystem createParticleSystemWithXML(String xml) {
        if(0 == nativeLibraryHandle) {
            throw new IllegalStateException("nativeLibraryHandle is 0");
        }
        long particleNativeHandle = NativeLibrary_Particles_createWithXML(nativeLibraryHandle, xml);
        // A zero native result yields an empty ParticleSystem instead of an exception. Callers
        // must check isValid(), because every native-backed method on it throws
        // IllegalStateException.
        if(0 == particleNativeHandle) {
            return new ParticleSystem();
        }
        return new ParticleSystem(nativeLibraryHandle, particleNativeHandle);
    }

    public OpenGLResourceSystem getGlResourceSystem() {
        return glResourceSystem;
    }

    public long getNativeLibraryHandle() {
        // Returns zero after destroy().
        return nativeLibraryHandle;
    }

    static native void addLayer(long handle, long layerHandle);

    static native int addShader(long handle, long shaderHandle);

    /**
     * Create the native graphics system.
     * 
     * @param glThreadResourceRef The OpenGL ES collection of resources that MapGraphics will
     * use to create elements on the GL thread.
     * @return The native handle.
     */
    static native long create(long glThreadResourceRef);
    
    static native void destroy(long nativeRef);
    
    static native void draw(long nativeRef);
    
    static native void setScreenBounds(long nativeRef, float top, float right, float bottom, float left);
    
    static native int createTexture(long nativeRef, int width, int height, int dataType,
            int textureFormat, int dataFormat, boolean premultipliedAlpha, int minification,
            int magnification, ByteBuffer buffer, @Nullable TextureCreatedCallback callback,
            Texture textureHandle);

    /**
     * Create a mesh.
     * 
     * @param nativeRef The instance to which the mesh belongs.
     * @return The ID for the mesh to be manipulated.
     */
    static native int createMesh(long nativeRef);
    
    static native int createRenderTargetWithoutTexture(long nativeRef, int width, int height, int dataType, boolean stencilEnabled, Texture textureHandle);

    static native int createRenderTargetWithTexture(long nativeRef, long textureRef, boolean stencilEnabled);

    static native int createRenderTargetWithTextureRef(long nativeRef, int textureRef, boolean stencilEnabled);
    
    static native int setWorldBounds(long nativeRef, float top, float right, float bottom, float left);

    static native boolean needsUpdate(long nativeRef);

    static native void update(long nativeRef);

    static native void queueEvent(long nativeRef, Runnable runnable);

    static native void setLod(long nativeRef, int maxLevelOfDetailToRender);

    static native void removeLayer(long nativeRef, long layerHandle);

    private static native long NativeLibrary_create(long glResourceSystemHandle);
    
    private static native void NativeLibrary_pause(long nativeHandle);
    private static native void NativeLibrary_resume(long nativeHandle);
    private static native void NativeLibrary_update(long nativeHandle, float top, float right, float bottom, float left, float elapsedSeconds);
    private static native void NativeLibrary_draw(long nativeHandle);
    private static native void NativeLibrary_destroy(long nativeHandle);

    private static native long NativeLibrary_Particles_createWithXML(long libraryHandle, String xml);
    private static native void NativeLibrary_Particles_destroy(long libraryHandle, long instanceHandle);
    private static native void NativeLibrary_Particles_setSpriteSheet(long libraryHandle, long instanceHandle, Bitmap bitmap);
    private static native void NativeLibrary_Particles_setUv(long libraryHandle, long instanceHandle, Bitmap bitmap);
    private static native void NativeLibrary_Particles_setUvMapRegion(long libraryHandle, long instanceHandle, float top, float right, float bottom, float left);
    private static native void NativeLibrary_Particles_setPalette(long libraryHandle, long instanceHandle, Bitmap bitmap);
    private static native void NativeLibrary_Particles_setColor(long libraryHandle, long instanceHandle, float r, float g, float b, float a);
    private static native void NativeLibrary_Particles_setColorWeights(long libraryHandle, long instanceHandle, float inertia, float gain, float decay, float stillSet);
    private static native void NativeLibrary_Particles_setColorSource(long libraryHandle, long instanceHandle, int colorSource);
    private static native void NativeLibrary_Particles_setSpeedRange(long libraryHandle, long instanceHandle, float min, float max);
    private static native float NativeLibrary_Particles_getSpeedRangeLowerBound(long libraryHandle, long instanceHandle);
    private static native float NativeLibrary_Particles_getSpeedRangeUpperBound(long libraryHandle, long instanceHandle);
    private static native void NativeLibrary_Particles_setInertia(long libraryHandle, long instanceHandle, float inertia);
    private static native float NativeLibrary_Particles_getInertia(long libraryHandle, long instanceHandle);
    private static native void NativeLibrary_Particles_setTailLength(long libraryHandle, long instanceHandle, float length);
    private static native float NativeLibrary_Particles_getTailLength(long libraryHandle, long instanceHandle);
    private static native void NativeLibrary_Particles_setTailSpringConstant(long libraryHandle, long instanceHandle, float k);
    private static native float NativeLibrary_Particles_getTailSpringConstant(long libraryHandle, long instanceHandle);
    private static native void NativeLibrary_Particles_setMaxDuration(long libraryHandle, long instanceHandle, float seconds);
    private static native float NativeLibrary_Particles_getMaxDuration(long libraryHandle, long instanceHandle);
    private static native void NativeLibrary_Particles_setDurationScale(long libraryHandle, long instanceHandle, float scale);
    private static native void NativeLibrary_Particles_setFadeIn(long libraryHandle, long instanceHandle, float startLevel, float seconds);
    private static native void NativeLibrary_Particles_setFadeOut(long libraryHandle, long instanceHandle, float startLevel, float seconds);
    private static native void NativeLibrary_Particles_setTemperatureData(long libraryHandle, long instanceHandle, Bitmap bitmap);
    private static native void NativeLibrary_Particles_setExtent(long libraryHandle, long instanceHandle, float width, float height);
    private static native void NativeLibrary_Particles_setEnabled(long libraryHandle, long instanceHandle, boolean enable);
    private static native void NativeLibrary_Particles_enableClipping(long libraryHandle, long instanceHandle, boolean enable);
    private static native void NativeLibrary_Particles_setClipRegion(long libraryHandle, long instanceHandle, float minLon, float maxLon, float minLat, float maxLat);
    private static native void NativeLibrary_Particles_enableUvDebugging(long libraryHandle, long instanceHandle, boolean enable);
    private static native void NativeLibrary_Particles_setMaxParticleCount(long libraryHandle, long instanceHandle, long maxParticles);
    private static native void NativeLibrary_Particles_setEmissionRate(long libraryHandle, long instanceHandle, float ratePerSecond);
    private static native long NativeLibrary_Particles_getMaxParticleCount(long libraryHandle, long instanceHandle);
    private static native float NativeLibrary_Particles_getEmissionRate(long libraryHandle, long instanceHandle);
    private static native void NativeLibrary_Particles_setTemperatureMapRegion(long libraryHandle, long instanceHandle, float top, float right, float bottom, float left);

}
