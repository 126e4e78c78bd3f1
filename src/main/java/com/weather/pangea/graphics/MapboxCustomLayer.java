package com.weather.pangea.graphics;

import com.mapbox.mapboxsdk.style.layers.CustomLayer;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.Nullable;

/**
 * A class used to create Mapbox {@link com.mapbox.mapboxsdk.style.layers.CustomLayer}.
 */
public final class MapboxCustomLayer
{

    /**
     * Native callback pointers shared by every CustomLayer built here. create passes them in this
     * order: initialize, render, context lost, deinitialize.
     */
    private static long customLayerInitialize;
    private static long customLayerRender;
    private static long customLayerDeinitialize;
    private static long customLayerContextLost;

    /**
     * Can't be instantiated.
     */
    private MapboxCustomLayer()
    {
    }

    /**
     * Create a {@link com.mapbox.mapboxsdk.style.layers.CustomLayer} that Pangea draws into.
     * @param layerId A unique id used to identify the layer.
     * @param renderer The {@link MapGraphics} to use for draw commands.
     * @param renderLayer The {@link Layer} to render to map.
     * @param customLayerListener Optional {@link com.weather.pangea.graphics.MapboxCustomLayer.Listener}. If null,
     *                            this custom layer will just pass the renderer's {@link FinalizingResourceSystem} to Pangea. Otherwise,
     *                            it will be passed to the Listener in {@link com.weather.pangea.graphics.MapboxCustomLayer.Listener#onInit(long)}.
     * @return a {@link com.mapbox.mapboxsdk.style.layers.CustomLayer} to be used with {@link com.mapbox.mapboxsdk.maps.MapboxMap#addLayer(Layer)}
     */
    public static CustomLayer create(String layerId, MapGraphics renderer, @Nullable Layer renderLayer, @Nullable Listener customLayerListener)
    {
        Preconditions.checkNotNull(layerId, "layerId cannot be null");
        Preconditions.checkNotNull(renderer, "renderer cannot be null");
        // A null renderLayer is sent as handle 0. The long returned by createNativeObject becomes
        // the context given to CustomLayer.
        return new CustomLayer(layerId, createNativeObject(renderer.getHandle(), renderer.getNativeLibraryHandle(), renderLayer == null ? 0 : renderLayer.getHandle(), customLayerListener),
                customLayerInitialize,
                customLayerRender,
                customLayerContextLost,
                customLayerDeinitialize);
    }

    /**
     * Resets the OpenGL context so that the custom layer can do rendering using the newly provided {@link MapGraphics} renderer.
     * @param mapboxCustomLayerContext the context handle representing the CustomLayer.
     * @param newRenderer the new {@link MapGraphics} renderer to use.
     * @param newRenderLayer the new {@link Layer} to render to map.
     */
    public static void resetLayerContext(long mapboxCustomLayerContext, MapGraphics newRenderer, @Nullable Layer newRenderLayer)
    {
        // Only the renderer is required. A null newRenderLayer is sent as handle 0, as in create.
        Preconditions.checkNotNull(newRenderer, "renderer cannot be null");
        resetContext(mapboxCustomLayerContext, newRenderer.getHandle(), newRenderer.getNativeLibraryHandle(), newRenderLayer == null ? 0 : newRenderLayer.getHandle());
    }

    /**
     * Destroy a context context that was created by using {@link #create(String, MapGraphics, Layer, Listener)}.
     * @param customLayerContext the context handle representing the CustomLayer.
     */
    public static native void destroyContext(long customLayerContext);

    static
    {
        // The Mapbox-specific native library must be loaded before any native method here is used.
        MapboxLibraryLoader.loadLibrary();
    }

    private static native long createNativeObject(long graphicsHandle, long nativeLibraryHandle, long renderLayerHandle, @Nullable Listener customLayerListener);

    private static native void resetContext(long customLayerContext, long graphicsHandle, long nativeLibraryHandle, long layerHandle);

    /**
     * A Listener for Pangea {@link CustomLayer} lifecycle events.
     */
    public interface Listener
    {
        /**
         * Notification that the layer's context is being initialized.  During this time,
         * the context owner may want to create a {@link MapGraphics} associated with the
         * custom layer.
         *
         * @param customLayerContext
         */
        void onInit(long customLayerContext);

        /**
         * Notification that the native resources are being deleted.  Clients should
         * destroy any {@link MapGraphics} owned by them.
         *
         * @param customLayerContext
         */
        void onDeinit(long customLayerContext);

        /**
         * Notification that the OpenGL context was just reset.  This is fired sometime after the previous
         * context was lost.
         * @param customLayerContext
         */
        void onReset(long customLayerContext);
    }
}
