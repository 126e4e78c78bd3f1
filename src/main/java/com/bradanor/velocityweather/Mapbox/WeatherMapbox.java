/*
 * Wraps a Mapbox MapView as a weather map that holds a z-ordered list of MapboxLayer objects plus
 * one separate pin layer, routes map clicks, long clicks, marker clicks and drags to them, and
 * drives an AnimationController. The class acts as the controller's data source, collecting
 * animations from the layers, and as its listener, forwarding each event to one AnimationListener.
 * Camera changes are debounced on the main thread and then either refresh the running animation or
 * check its bounds before each layer is told about the camera. Every style load rebuilds three
 * anchor style layers, and weighted Mapbox layers are inserted relative to them through per-type
 * stacks.
 */
package com.bradanor.velocityweather.Mapbox;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleCoroutineScope;

import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.AnimationController;
import com.bradanor.velocityweather.Map.Animation.AnimationControllerDataSource;
import com.bradanor.velocityweather.Map.Animation.AnimationControllerListener;
import com.bradanor.velocityweather.Map.Animation.DependedAnimation;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.mapbox.common.Cancelable;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraBoundsOptions;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.CameraState;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.LayerPosition;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.StyleObjectInfo;
import com.mapbox.maps.extension.style.layers.Layer;
import com.mapbox.maps.extension.style.layers.generated.FillLayer;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;
import com.mapbox.maps.plugin.animation.MapAnimationOptions;
import com.mapbox.maps.plugin.annotation.Annotation;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener;
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationDragListener;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.compass.CompassPlugin;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.gestures.OnMapClickListener;
import com.mapbox.maps.plugin.gestures.OnMapLongClickListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * AnimationController receives this object twice, as data source and as listener, so the
 * controller reads layers from here and reports back here.
 */
public class WeatherMapbox
        implements
        AnimationControllerDataSource,
        AnimationControllerListener,
        OnMapClickListener,
        OnMapLongClickListener {

    /**
     * Style URLs that getStyleUrl chooses from by map type; the AUTO type resolves to the light or
     * dark URL.
     */
    public static final String BARON_MAPBOX_LIGHT_STYLE_URL = "https://cdn.maps.example/styles/light/style.json";
    public static final String BARON_MAPBOX_DARK_STYLE_URL = "https://cdn.maps.example/styles/dark/style.json";
    public static final String BARON_MAPBOX_SATELLITE_STYLE_URL = "https://cdn.maps.example/styles/satellite/style.json";
    /**
     * Values returned by getAnimationState, which maps the controller's own states onto these
     * three.
     */
    public static final int PLAYING = 0;
    public static final int PAUSED = 1;
    public static final int STOPPED = 2;
    /**
     * Automatic light/dark detection based on user configuration.
     */
    public static final int MAP_TYPE_AUTO = 0;
    /**
     * These values select the style URL in getStyleUrl; any other int falls back to the light
     * style.
     */
    public static final int MAP_TYPE_LIGHT = 1;
    public static final int MAP_TYPE_DARK = 2;
    public static final int MAP_TYPE_SATELLITE = 3;
    /**
     * defaultMapStyle compares the SDK configuration's default style against this string to pick
     * satellite over auto.
     */
    public static final String DEFAULT_MAP_STYLE = "SAT";

    @Retention(RetentionPolicy.SOURCE)
    public @interface MapType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimationState {}

    public interface OnWeatherMapClickListener {
        void onWeatherMapClick(Point latLon);
    }

    public interface OnWeatherMapLongClickListener {
        void onWeatherMapLongClick(Point latLon);
    }

    public interface OnWeatherMapLoadListener {
        void onMapLoaded(WeatherMapbox weatherMapbox);
    }

    public interface OnWeatherMapProductInstancesListener {
        void onProductInstancesUpdate(MapboxLayer mapboxLayer, List<ProductInstance> productInstances);
    }

    public interface OnWeatherMapTrackingModeChangeListener {
        void onTrackingModeChange(boolean enabled);
    }

    public interface PointQueriesCallback {
        void onPointQueriesLoaded(List<PointQuery> pointQuery);
        void onDataNotAvailable();
    }

    public interface AnimationListener {
        void onAnimationStart(WeatherMapbox weatherMapbox);
        void onAnimationStop(WeatherMapbox weatherMapbox);
        void onAnimationProgressChanged(WeatherMapbox weatherMapbox, ZonedDateTime displayDate, int pathFrame);
        void onAnimationLoadingStart(WeatherMapbox weatherMapbox);
        void onAnimationLoadingProgressChanged(WeatherMapbox weatherMapbox, int pending, int total);
        void onAnimationLoadingFinish(WeatherMapbox weatherMapbox);
    }

    /**
     * Keeps only the style layer's id, type and weight, not the Layer itself, so entries can be
     * matched by id after the Layer object is gone.
     */
    private class LayerEntry {
        public String layerId;
        public MapboxLayerType layerType;
        public float weight;
        public LayerEntry(Layer layer, MapboxLayerType type, float weight) {
            this.layerId = layer.getLayerId();
            this.layerType = type;
            this.weight = weight;
        }
        public String toString() {
            return "MapboxLLLayer{" +
                    " layerId=" + layerId +
                    ", type=" + layerType +
                    ", weight=" + weight +
                    '}';
        }
    }

    /**
     * Kept sorted by ascending z-index through indexForZIndex; the pin layer is never stored here.
     */
    private final List layers = new ArrayList<MapboxLayer>();
    /**
     * Maps each MapboxLayerType to a stack of entries sorted by weight whose first element is the
     * weight-0 anchor from addHelperLayers; it is empty until the first style load finishes.
     */
    private Map layerEntriesByType = new HashMap<MapboxLayerType, List<LayerEntry>>();
    /**
     * Held apart from layers, so it takes part only in clicks, long clicks and deselectMarkers,
     * and gets no opacity updates, camera notices or animations.
     */
    private MapboxLayer pinLayer;
    /**
     * Always within 0 to 1 because setLayersOpacity clamps it; layers read it through
     * getLayersOpacity.
     */
    private float layersOpacity = 1;
    private int mapType = MAP_TYPE_AUTO;
    private OnWeatherMapClickListener clickListener;
    private OnWeatherMapLongClickListener longClickListener;
    private AnimationListener animationListener;
    private OnWeatherMapProductInstancesListener productInstancesListener;
    private OnWeatherMapTrackingModeChangeListener trackingModeChangeListener;
    private PointAnnotationManager symbolManager;
    /**
     * Starts as a no-op so the first removeCallbacks call in the camera listener has a valid
     * runnable to remove.
     */
    private Runnable pendingCameraRunnable = () -> { };
    /**
     * Bound to the main looper, so the debounced camera work always runs on the UI thread whatever
     * thread reported the change.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Handle for the camera subscription; invalidate cancels it and sets it to null so it is
     * cancelled at most once.
     */
    private Cancelable cameraSubscription = null;
    private final LifecycleCoroutineScope scope;

    protected final MapboxMap mapboxMap;

    protected final MapView mapView;

    private AnimationController animationController;
    private Context context;

    /**
     * Reads the saved "mapType" int from private preferences and falls back to defaultMapStyle()
     * when none is stored.
     */
    public WeatherMapbox(MapView mapView, Context context, LifecycleCoroutineScope scope) {
        this(mapView, context,
                context.getSharedPreferences("MapsConfiguration", Context.MODE_PRIVATE).getInt("mapType", defaultMapStyle()),
                scope);
    }

    public WeatherMapbox(MapView mapView, Context context, int mapType, LifecycleCoroutineScope scope) {
        // context is assigned before loadStyle below because getStyleUrl reads its resources for
        // MAP_TYPE_AUTO.
        Preconditions.checkNotNull(context, "context cannot be null");
        this.scope = scope;
        this.mapboxMap = mapView.getMapboxMap();
        this.mapView = mapView;
        this.context = context;

        // Created before the camera subscription, whose runnable calls getAnimationState and the
        // animation methods.
        this.animationController = new AnimationController(this, this);

        // Configure the map gesture settings.
        GesturesPlugin gesturesPlugin = (GesturesPlugin) mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
        // Pitch and rotation are turned off, and this object is registered for clicks and long
        // clicks, only when the gestures plugin is present.
        if (gesturesPlugin != null) {
            gesturesPlugin.setPitchEnabled(false);
            gesturesPlugin.setRotateEnabled(false);
            gesturesPlugin.addOnMapClickListener(this);
            gesturesPlugin.addOnMapLongClickListener(this);
        }

        CompassPlugin compassPlugin = (CompassPlugin) mapView.getPlugin("MAPBOX_COMPASS_PLUGIN_ID");
        if (compassPlugin != null) {
            compassPlugin.setVisibility(false);
        }

        // Debounces camera changes: each change drops the pending runnable and schedules a new
        // one, so the work runs only once the camera has stayed still for the whole delay. Changes
        // at 0, 500 and 900 ms give a single run near 2011 ms.
        this.cameraSubscription = mapView.getMapboxMap().subscribeCameraChanged(cameraChanged -> {
            // Removing before replacing keeps at most one camera runnable queued at a time.
            handler.removeCallbacks(pendingCameraRunnable);
            pendingCameraRunnable = () -> {
                if (!mapboxMap.isStyleLoaded()) {
                    return;
                }
                if (getAnimationState() == PLAYING) {
                    startSeamlessAnimation();
                } else {
                    checkAnimationBounds();
                }
                notifyCameraChanged(mapboxMap.getCameraState());
            };
            // Handler delays are in milliseconds.
            handler.postDelayed(pendingCameraRunnable, 1111);
        });

        // Limits zoom to the range 2 to 20 for all camera moves, gestures included.
        mapboxMap.setBounds(new CameraBoundsOptions.Builder().minZoom(2.0).maxZoom(20.0).build());

        // Stored before the style loads so getMapType already reports the requested type while
        // loading is under way.
        this.mapType = mapType;
        // setupAnnotations runs as the style-loaded callback and builds the helper layers that
        // addLayer(Layer, ...) needs.
        this.mapboxMap.loadStyle(
                getStyleUrl(mapType),
                this::setupAnnotations
        );
    }

    /**
     * Runs after every style load, from the constructor and from setMapType, and creates the
     * annotation manager on the first load.
     */
    private void setupAnnotations(@NonNull Style style) {
        // Runs on every load, before the early returns, because a new style drops the old anchor
        // layers and the entry stacks must be rebuilt.
        this.addHelperLayers(style);
        final AnnotationPlugin annotationPlugin = (AnnotationPlugin) mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        if (annotationPlugin == null) {
            return;
        }
        if (this.symbolManager != null) {
            // The manager outlives style loads; only the first load creates it.
            return;
        }
        this.symbolManager = (PointAnnotationManager) annotationPlugin.createAnnotationManager(
            AnnotationType.PointAnnotation,
            null
        );

        // Allowing overlap and ignoring placement keeps every marker drawn even when icons
        // collide.
        symbolManager.setIconAllowOverlap(true);
        symbolManager.setIconIgnorePlacement(true);

        // Every list layer gets the clicked annotation first and the pin layer last, so each layer
        // decides for itself whether the marker belongs to it.
        symbolManager.addClickListener((OnPointAnnotationClickListener) point -> {
            for (MapboxLayer layer : (List<MapboxLayer>) layers) {
                layer.onSelectMarker(point);
            }
            // pinLayer is only offered the click once addPinLayer has run. Returning true consumes
            // the click.
            if (pinLayer != null) {
                pinLayer.onSelectMarker(point);
            }
            return true;
        });

        // Only the end of a drag is reported; it reaches the list layers and not the pin layer.
        symbolManager.addDragListener(new OnPointAnnotationDragListener() {
            @Override
            public void onAnnotationDrag(@NonNull Annotation<?> annotation) {
            }
            @Override
            public void onAnnotationDragFinished(@NonNull Annotation<?> annotation) {
                // The manager was created for point annotations, so every dragged annotation can
                // be cast to PointAnnotation.
                PointAnnotation pointAnnotation = (PointAnnotation) annotation;
                for (MapboxLayer layer : (List<MapboxLayer>) layers) {
                    layer.onMarkerDragEnd(pointAnnotation);
                }
            }
            @Override
            public void onAnnotationDragStarted(@NonNull Annotation<?> annotation) {
            }
        });
    }

    /**
     * Stops the animation first so the controller no longer plays layers that are being unloaded;
     * the pin layer stays.
     */
    private void removeAllLayers() {
        Log.v("removeAllLayers");
        stopAnimation();
        // Removed layers are collected in a second list and dropped afterwards, so layers is not
        // changed while it is being iterated.
        List layersRemoved = new ArrayList<MapboxLayer>();
        for (MapboxLayer layer : (List<MapboxLayer>) layers) {
            layer.unload();
            layersRemoved.add(layer);
        }
        layers.removeAll(layersRemoved);
    }

    /**
     * Returns MAP_TYPE_SATELLITE only when the SDK configuration's default style equals
     * DEFAULT_MAP_STYLE, and MAP_TYPE_AUTO otherwise.
     */
    public static int defaultMapStyle() {
        if (SDKConfiguration.getDefaultMapStyle().equals(DEFAULT_MAP_STYLE)) {
            return MAP_TYPE_SATELLITE;
        }
        return MAP_TYPE_AUTO;
    }

    public MapboxMap getMap() {
        return this.mapboxMap;
    }
    public MapView getMapView() {
        return this.mapView;
    }

    /**
     * Stays valid after invalidate, since a null controller reports STOPPED.
     */
    @AnimationState
    public int getAnimationState() {
        if (animationController == null) {
            // Without a controller nothing can be playing.
            return STOPPED;
        }

        // The controller's PLAYING and state 3 both count as playing and its PAUSED counts as
        // paused; every other value is reported as stopped.
        switch (animationController.getAnimationState()) {
            case AnimationController.PLAYING:
            case 3:
                return PLAYING;
            case AnimationController.PAUSED:
                return PAUSED;
        }

        return STOPPED;
    }

    public ZonedDateTime getNowDate() {
        return animationController.getNowDate();
    }

    public ZonedDateTime getStartDate() {
        return animationController.getStartDate();
    }

    public ZonedDateTime getEndDate() {
        return animationController.getEndDate();
    }

    public int getMapType() {
        return mapType;
    }

    public CameraState getCameraState() {
        return this.mapboxMap.getCameraState();
    }

    public PointAnnotationManager getSymbolManager() {
        return symbolManager;
    }

    /**
     * Builds a layer through its no-argument constructor and loads it for a widget without adding
     * it to any map; every failure, including failed construction, reaches
     * callback.onLayerLoadedError.
     */
    public static <T extends MapboxLayer> void getLayer(
            Context context,
            Class<T> layerClass,
            MapboxLayerOptions layerOptions,
            OnLayerLoadedCallback callback
    ) {
        Preconditions.checkNotNull(context, "context cannot be null");
        Preconditions.checkNotNull(layerClass, "layerClass cannot be null");
        Preconditions.checkNotNull(layerOptions, "layerOptions cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        // newInstance needs an accessible no-argument constructor, and both its errors and load
        // errors land in the catch below.
        try {
            MapboxLayer mapboxLayer = layerClass.newInstance();
            mapboxLayer.loadForWidget(context, layerOptions, callback);
        } catch (Exception exception) {
            exception.printStackTrace();
            callback.onLayerLoadedError(exception);
        }
    }

    /**
     * Returns the loaded layer placed in z-index order, or null when construction or loading
     * throws, in which case the list is left unchanged.
     */
    public <T extends MapboxLayer> T addLayer(
            Class<T> layerClass,
            MapboxLayerOptions layerOptions
    ) {
        Preconditions.checkNotNull(layerClass, "layerClass cannot be null");
        Preconditions.checkNotNull(layerOptions, "layerOptions cannot be null");
        Log.v("addLayer - " + layerClass.toString());
        // Stopped before the list changes so the controller does not keep playing a stale set of
        // animations.
        stopAnimation();

        // The position is worked out before loading; for z-indexes [1, 3, 3, 5] a new layer at 3
        // gets index 1, ahead of the existing 3s.
        int position = indexForZIndex(layerOptions.getZIndex());
        try {
            MapboxLayer mapboxLayer = layerClass.newInstance();
            mapboxLayer.load(context, this, layerOptions);
            // Added only after load returns, so a layer whose load throws never enters the list.
            layers.add(position, mapboxLayer);
            return  (T)mapboxLayer;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the pin layer reference; unlike addLayer it neither stops the animation nor uses
     * the z-index.
     */
    public <T extends MapboxLayer> T addPinLayer(
            Class<T> layerClass,
            MapboxLayerOptions layerOptions
    ) {
        Preconditions.checkNotNull(layerClass, "layerClass cannot be null");
        Preconditions.checkNotNull(layerOptions, "layerOptions cannot be null");
        try {
            MapboxLayer mapboxLayer = layerClass.newInstance();
            mapboxLayer.load(context, this, layerOptions);
            // Set only after a successful load; on failure the previous pin layer stays and null
            // is returned.
            this.pinLayer = mapboxLayer;
            return (T) mapboxLayer;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Unloads the layer and drops it from the list; a layer not in the list is still unloaded.
     */
    public void removeLayer(MapboxLayer layer) {
        Preconditions.checkNotNull(layer, "layer cannot be null");
        Log.v("removeAllLayers - " + layer.toString());
        stopAnimation();
        layer.unload();
        layers.remove(layer);
    }

    /**
     * Removes a raw style layer and its weighted entry of the given type.
     */
    public void removeLayer(Layer layer, MapboxLayerType layerType) {
        // getStyle() without a callback can return null before a style is loaded; the entry is
        // then still removed from the stack.
        Style style = mapboxMap.getStyle();
        if (style != null) {
            style.removeStyleLayer(layer.getLayerId());
        }
        removeLayerEntry(layer.getLayerId(), layerType);
    }

    /**
     * Waits for the style through the callback form of getStyle and then clears the id from all
     * three stacks, since the caller does not pass a type.
     */
    public void removeLayerWithId(String layerId) {
        mapboxMap.getStyle(style -> {
            style.removeStyleLayer(layerId);
            removeLayerEntry(layerId, MapboxLayerType.FilledData);
            removeLayerEntry(layerId, MapboxLayerType.LineData);
            removeLayerEntry(layerId, MapboxLayerType.PointData);
        });
    }

    /**
     * Removes every style layer whose id contains the substring, so "radar" removes both
     * "radar_fill" and "radar_line", and the same matching runs on all three entry stacks.
     */
    public void removeLayerWithSubstringId(String layerSubstring) {
        // The removal runs once a style is available, not at once.
        mapboxMap.getStyle(style -> {
            List<StyleObjectInfo> styles = style.getStyleLayers();
            for (StyleObjectInfo info : styles) {
                if (info.getId().contains(layerSubstring)) {
                    style.removeStyleLayer(info.getId());
                }
            }
            removeLayerEntriesContaining(layerSubstring, MapboxLayerType.FilledData);
            removeLayerEntriesContaining(layerSubstring, MapboxLayerType.LineData);
            removeLayerEntriesContaining(layerSubstring, MapboxLayerType.PointData);
        });
    }

    /**
     * Runs when the style is available, like the layer removal methods.
     */
    public void removeSourceWithId(String id) {
        mapboxMap.getStyle(style -> {
            style.removeStyleSource(id);
        });
    }

    /**
     * Removes each style source whose id contains the substring.
     */
    public void removeSourceWithSubstringId(String substring) {
        mapboxMap.getStyle(style -> {
            List<StyleObjectInfo> sources= style.getStyleSources();
            for (StyleObjectInfo info : sources) {
                if (info.getId().contains(substring)) {
                    style.removeStyleSource(info.getId());
                }
            }
        });
    }

    /**
     * Reports true only if some layer owns an animation that is not a DependedAnimation; layers
     * carrying only dependent animations make this false, so startAnimation then refuses to start.
     */
    public boolean hasAnimations() {
        for (MapboxLayer layer : (List<MapboxLayer>) layers) {


            if (!(layer instanceof MapboxAnimationLayer)) {
                continue;
            }
            MapboxAnimationLayer animationLayer = (MapboxAnimationLayer)layer;
            Animation animation = animationLayer.getAnimation();
            if (animation == null) {
                continue;
            }
            // At least one layer has a valid animation, that is not depending on any other animation.
            if (!(animation instanceof DependedAnimation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the exact runtime class, so subclasses of layerClass are not returned; the result
     * keeps the list's z-order.
     */
    public <T extends MapboxLayer> List<T> getLayersByType(Class<T> layerClass) {
        List objects = new ArrayList<>();
        for (MapboxLayer layer : (List<MapboxLayer>) layers) {
            if (layer.getClass() == layerClass) {
                objects.add(layer);
            }
        }
        return (List<T>) objects;
    }

    /**
     * Stops the animation before changing the list and again after it; when no layer matches, it
     * returns after the first stop.
     */
    public <T extends MapboxLayer> void removeLayersByType(Class<T> layerClass) {
        Log.v("removeAllLayers - " + layerClass.toString());
        stopAnimation();
        List layersToRemove = getLayersByType(layerClass);
        if (layersToRemove.isEmpty()) {
            return;
        }
        for (MapboxLayer mapboxLayer : (List<MapboxLayer>) layersToRemove) {
            mapboxLayer.unload();
            layers.remove(mapboxLayer);
        }

        // Always stop animation after updating the layers.
        animationController.stopAnimation();
    }

    public void deselectMarkers() {
        for (MapboxLayer layer : (List<MapboxLayer>) layers) {
            layer.hideInfoWindow();
        }
        if (pinLayer != null) {
            pinLayer.hideInfoWindow();
        }
    }

    /**
     * Writes the controller's field directly, and the controller applies the value when it next
     * reads it.
     */
    public void setAnimationStep(int animationStep) {
        animationController.animationStep = animationStep;
    }

    /**
     * Collects the animation of each MapboxAnimationLayer in z-order, skipping nulls, and, unlike
     * hasAnimations, it includes dependent animations.
     */
    @Override
    public List<Animation> getAnimations(AnimationController ctrl) {
        List<Animation> animations = new ArrayList<Animation>();
        for (MapboxLayer layer : (List<MapboxLayer>) layers) {
            if (!(layer instanceof MapboxAnimationLayer)) {
                continue;
            }

            Animation animation = ((MapboxAnimationLayer)layer).getAnimation();
            if (animation == null) {
                continue;
            }

            animations.add(animation);
        }
        return animations;
    }

    /**
     * Hands preparation to the controller; onAnimationPrepare below does nothing.
     */
    public void prepareAnimation() {
        animationController.prepareAnimation();
    }

    /**
     * Starts the animation (previously prepared).
     */
    public boolean startAnimation() {
        // Returns false without touching the controller when no layer has an animation that stands
        // on its own.
        if (!hasAnimations()) {
            return false;
        }

        animationController.startAnimation();
        return true;
    }

    /**
     * Makes sure the animation data is in sync with the map bounds
     */
    public void checkAnimationBounds() {
        animationController.checkAnimationBounds();
    }

    /**
     * Pauses an animation that is currently playing
     */
    public void pauseAnimation() {
        animationController.pauseAnimation();
    }

    /**
     * Updates the running animation seamlessly.
     */
    public void startSeamlessAnimation() {
        animationController.seamlessUpdateAnimation();
    }

    /**
     * Stops the animation currently running, if any.
     */
    public void stopAnimation() {
        animationController.stopAnimation();
    }

    /**
     * Sets the animation dwell period
     * @param dwellPeriod Dwell period
     */
    public void setDwellPeriod(int dwellPeriod) {
        // Writes the controller's field directly, like setAnimationStep.
        animationController.dwellPeriod = dwellPeriod;
    }

    /**
     * frame is passed to the controller unchanged.
     */
    public void setAnimationProgress(int frame) {
        animationController.setAnimationProgress(frame);
    }

    /**
     * Only one listener is held; a new call replaces the old one and null turns forwarding off.
     */
    public void setAnimationListener(AnimationListener listener) {
        animationListener = listener;
    }

    /**
     * The callbacks below forward each controller event to animationListener with this map as the
     * source, and do nothing when no listener is set.
     */
    public void onAnimationPrepare(AnimationController ctrl) {
        // Nothing to do.
    }

    public void onAnimationStart(AnimationController ctrl) {
        if (animationListener != null) {
            animationListener.onAnimationStart(this);
        }
    }

    public void onAnimationStop(AnimationController ctrl) {
        if (animationListener != null) {
            animationListener.onAnimationStop(this);
        }
    }

    /**
     * displayDate and pathFrame are passed through unchanged from the controller.
     */
    public void onAnimationProgressChanged(AnimationController ctrl, ZonedDateTime displayDate, int pathFrame) {
        if (animationListener != null) {
            animationListener.onAnimationProgressChanged(this, displayDate, pathFrame);
        }
    }

    public void onAnimationLoadingStart(AnimationController ctrl) {
        if (animationListener != null) {
            animationListener.onAnimationLoadingStart(this);
        }
    }

    public void onAnimationLoadingProgressChanged(AnimationController ctrl, int pending, int total) {
        if (animationListener != null) {
            animationListener.onAnimationLoadingProgressChanged(this, pending, total);
        }
    }

    public void onAnimationLoadingFinish(AnimationController ctrl) {
        if (animationListener != null) {
            animationListener.onAnimationLoadingFinish(this);
        }
    }

    public void setScrollGesturesEnabled(boolean onOff) {

    }

    public void setOnWeatherMapClickListener(OnWeatherMapClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnWeatherMapLongClickListener(OnWeatherMapLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Clicks made before the style is loaded are ignored and the external listener is not called.
     */
    public boolean onMapClick(@NonNull Point latLon) {
        if (!mapboxMap.isStyleLoaded()) {
            return false;
        }

        // The shared utility gets the layer list, the map and the pin layer, and runs its work in
        // the lifecycle scope handed to the constructor.
        WeatherMapboxUtilK.INSTANCE.onMapClick(scope, layers, mapboxMap, latLon, pinLayer);

        if (this.clickListener != null) {
            this.clickListener.onWeatherMapClick(latLon);
        }

        // Returning false lets other Mapbox click listeners receive the same click.
        return false;
    }

    /**
     * Like onMapClick, nothing happens until the style is loaded.
     */
    public boolean onMapLongClick(@NonNull Point latLon) {
        if (!mapboxMap.isStyleLoaded()) {
            return false;
        }

        // The external listener is called first, before any layer, and whatever the layers return.
        if (this.longClickListener != null) {
            this.longClickListener.onWeatherMapLongClick(latLon);
        }

        // Every layer is asked, with no early exit after the first that handles it, so several
        // layers can react to one long click.
        boolean handled = false;
        for (MapboxLayer layer : (List<MapboxLayer>) this.layers) {
            if (layer.onMapLongClick(latLon)) {
                handled = true;
            }
        }

        // The pin layer acts as the fallback and gets the long click only when no list layer
        // returned true.
        if (!handled && this.pinLayer != null) {
            this.pinLayer.onMapLongClick(latLon);
        }

        // Always false, so the long click is never consumed for other Mapbox listeners.
        return false;
    }

    /**
     * Clamps to 0 to 1, so 1.4 becomes 1 and -0.2 becomes 0, and then asks each list layer to
     * apply the new value.
     */
    public void setLayersOpacity(float opacity) {
        this.layersOpacity = Math.max(0, Math.min(1, opacity));
        for (MapboxLayer layer : (List<MapboxLayer>) this.layers) {
            layer.updateOpacity();
        }
    }

    /**
     * Parameters arrive as left, top, right, bottom, but EdgeInsets takes top, left, bottom,
     * right, so the values are reordered.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        EdgeInsets insets = new EdgeInsets(
                (double)top,
                (double)left,
                (double)bottom,
                (double)right
        );

        // Sets only the padding; center and zoom keep their current values.
        this.mapboxMap.setCamera(new CameraOptions.Builder().padding(insets).build());
    }

    /**
     * Stops the weather animation before flying, like every camera method here.
     */
    public void animateCamera(Point latLng, double zoom) {
        stopAnimation();
        if (mapboxMap != null) {
            mapboxMap.cameraAnimationsPlugin((plugin) -> {
                // Null animation options and a null listener leave duration and easing to the
                // plugin defaults.
                plugin.flyTo(new CameraOptions.Builder().center(latLng).zoom(zoom).build(), null, null);
                return null;
            });
        }
    }

    /**
     * Uses a fixed 200 ms duration.
     */
    public void animateCamera(Point latLng, double zoom, Animator.AnimatorListener listener) {
        animateCamera(latLng, zoom, 200, listener);
    }

    /**
     * duration is in milliseconds and listener follows the fly animation.
     */
    public void animateCamera(Point latLng, double zoom, int duration, Animator.AnimatorListener listener) {
        stopAnimation();
        if (mapboxMap != null) {
            mapboxMap.cameraAnimationsPlugin((plugin) -> {
                plugin.flyTo(
                        new CameraOptions.Builder().center(latLng).zoom(zoom).build(),
                        new MapAnimationOptions.Builder().duration(duration).build(),
                        listener
                );
                return null;
            });
        }
    }

    /**
     * Uses 200 ms and no listener.
     */
    public void animateCamera(CameraOptions mapboxCamera) {
        animateCamera(mapboxCamera, 200, null);
    }

    /**
     * Flies to a full camera description, so bearing, pitch and padding in mapboxCamera apply as
     * well.
     */
    public void animateCamera(CameraOptions mapboxCamera, int duration, Animator.AnimatorListener listener) {
        stopAnimation();
        if (mapboxMap != null) {
            mapboxMap.cameraAnimationsPlugin((plugin) -> {
                plugin.flyTo(
                        mapboxCamera,
                        new MapAnimationOptions.Builder().duration(duration).build(),
                        listener
                );
                return null;
            });
        }
    }

    /**
     * Jumps with no animation; the camera change still sets off the debounced camera runnable.
     */
    public void moveCamera(CameraOptions mapboxCameraPosition) {
        stopAnimation();
        if (mapboxMap != null) {
            mapboxMap.setCamera(mapboxCameraPosition);
        }
    }

    /**
     * Counts the leading layers whose z-index is strictly lower, so a new layer goes before any
     * with the same z-index and the list stays sorted; an empty list gives 0.
     */
    private int indexForZIndex(float zIndex) {
        int index = 0;
        for (MapboxLayer mapboxLLLayer : (List<MapboxLayer>) layers) {
            // Stops at the first layer whose z-index is equal or higher.
            if (!(mapboxLLLayer.getZIndex() < zIndex)) {
                break;
            }
            index += 1;
        }
        return index;
    }

    /**
     * Package-private accessor for the clamped opacity.
     */
    float getLayersOpacity() {
        return layersOpacity;
    }

    /**
     * Centers and zooms at once with no animation.
     */
    public void moveCamera(Point latLng, double zoom) {
        stopAnimation();
        if (mapboxMap != null) {
            mapboxMap.setCamera(new CameraOptions.Builder().center(latLng).zoom(zoom).build());
        }
    }

    /**
     * setMapType does nothing when the type is already the default, so the style reloads only when
     * the type differs.
     */
    public void clear() {
        Log.v("clear");
        setMapType(defaultMapStyle());
        removeAllLayers();
    }
    /**
     * Detaches callbacks and state so that nothing scheduled earlier reaches listeners after
     * teardown.
     */
    public void invalidate() {
        Log.v("invalidate");
        // Cancelling first stops new camera runnables from being posted, and the two lines that
        // follow drop the one already queued.
        cancelCameraSubscription();
        handler.removeCallbacks(pendingCameraRunnable);
        pendingCameraRunnable = () -> {};
        animationListener = null;
        if (symbolManager != null) {
            symbolManager.deleteAll();
        }
        // With the controller gone, getAnimationState reports STOPPED.
        animationController = null;
        productInstancesListener = null;
        clickListener = null;
        longClickListener = null;
        trackingModeChangeListener = null;
        context = null;
    }

    /**
     * For MAP_TYPE_AUTO, picks dark when the current configuration's night bits equal
     * UI_MODE_NIGHT_YES and light otherwise, checked each time the style loads.
     */
    private String getStyleUrl(int mapType) {
        switch (mapType) {
            case MAP_TYPE_LIGHT:
                return BARON_MAPBOX_LIGHT_STYLE_URL;
            case MAP_TYPE_DARK:
                return BARON_MAPBOX_DARK_STYLE_URL;
            case MAP_TYPE_SATELLITE:
                return BARON_MAPBOX_SATELLITE_STYLE_URL;
            case MAP_TYPE_AUTO:
                boolean isDarkModeEnabled = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                return isDarkModeEnabled ? BARON_MAPBOX_DARK_STYLE_URL : BARON_MAPBOX_LIGHT_STYLE_URL;
        }
        // Reached for any value outside the four map types.
        return BARON_MAPBOX_LIGHT_STYLE_URL;
    }

    /**
     * A repeated call with the current type returns early and avoids a style reload that would
     * rebuild the helper layers and wipe the weighted entry stacks.
     */
    public void setMapType(int mapType) {
        if (this.mapType == mapType) {
            return;
        }
        Log.v("setMapType - " + mapType);
        // The new style loads asynchronously; setupAnnotations rebuilds the anchors when loading
        // ends.
        mapboxMap.loadStyle(
                getStyleUrl(mapType),
                this::setupAnnotations
        );
        // Assigned after the load starts; getStyleUrl took the type as a parameter, so the order
        // does not change the URL.
        this.mapType = mapType;
    }

    /**
     * Places a style layer within its type's stack by weight; before the first style load no stack
     * exists and the call is ignored.
     */
    public void addLayer(Layer layer, MapboxLayerType layerType, float weight) {
        List<LayerEntry> layerStack = (List<LayerEntry>) layerEntriesByType.get(layerType);
        if (layerStack == null) {
            return;
        }

        // An id already in the stack is ignored, so adding it twice neither re-sorts the stack nor
        // rebinds the layer.
        for (LayerEntry layerEntry : layerStack) {
            if (layerEntry.layerId.equals(layer.getLayerId())) {
                return;
            }
        }

        LayerEntry layerEntry = new LayerEntry(layer, layerType, weight);
        // Appended before a stable sort, so a new entry ties after existing entries of equal
        // weight, weight 0 included, which puts it just after the anchor.
        layerStack.add(layerEntry);

        // Ascending order: with the anchor at 0 and entries at 5 and 10, a new weight of 7 gives
        // [0, 5, 7, 10].
        Collections.sort(layerStack, (entryA, entryB) -> Float.compare(entryA.weight, entryB.weight));

        // With the stack [0, 5, 7, 10] the index is 2, so the entry at index 1 with weight 5 is
        // the neighbour.
        int insertIndex = layerStack.indexOf(layerEntry);
        // Callers need a weight of at least 0 so the entry sorts after the anchor, since index 0
        // would make this lookup use -1 and throw.
        LayerEntry nextLayerEntry = layerStack.get(insertIndex - 1);
        Style style = mapboxMap.getStyle();
        if (style != null) {
            // The first LayerPosition argument is the layer to sit above, so the new layer is
            // drawn just above its lower-weight neighbour.
            layer.bindTo(style, new LayerPosition(nextLayerEntry.layerId, null, null));
        }
    }

    /**
     * Creates the three anchor layers that mark where filled, line and point data go in the style,
     * then resets each entry stack to hold only its anchor at weight 0.
     */
    private void addHelperLayers(Style style) {
        // The anchor fill layers take this source's id as their source; no data is given to it
        // here.
        GeoJsonSource source = new GeoJsonSource.Builder("helper_source").build();

        FillLayer filledLayer = new FillLayer("filledData", source.getSourceId());
        FillLayer lineLayer = new FillLayer("lineData", source.getSourceId());
        FillLayer pointLayer = new FillLayer("pointData", source.getSourceId());

        // Puts the filled-data anchor below "waterway-lakes" when the style has that layer,
        // otherwise at layer index 17.
        if (style.styleLayerExists("waterway-lakes")) {
            MapboxUtilK.INSTANCE.addLayerBelow(mapboxMap, filledLayer, "waterway-lakes");
        } else {
            filledLayer.bindTo(style, new LayerPosition(null, null, 17));
        }

        // Moves "water-offset" to sit below the filled-data anchor, so filled data draws above it.
        if (style.styleLayerExists("water-offset")) {
            style.moveStyleLayer("water-offset", new LayerPosition(null, filledLayer.getLayerId(), null));
        }

        // Counted after the filled anchor is added, so with 80 layers the line anchor goes in at
        // index 79, below the layer that was on top.
        int layerCount = style.getStyleLayers().size();
        lineLayer.bindTo(style, new LayerPosition(null, null, layerCount - 1));

        // The point anchor sits directly above the line anchor.
        pointLayer.bindTo(style, new LayerPosition(lineLayer.getLayerId(), null, null));

        // The new stacks replace the old ones on every style load, so entries added under a
        // previous style are discarded.
        List filledDataLayerStack = new ArrayList();
        LayerEntry filledAnchorEntry = new LayerEntry(filledLayer, MapboxLayerType.FilledData, 0.0f);
        filledDataLayerStack.add(filledAnchorEntry);
        List dataLayerStack = new ArrayList();
        LayerEntry lineAnchorEntry = new LayerEntry(lineLayer, MapboxLayerType.LineData, 0.0f);
        dataLayerStack.add(lineAnchorEntry);
        List pointsLayerStack = new ArrayList();
        LayerEntry pointAnchorEntry = new LayerEntry(pointLayer, MapboxLayerType.PointData, 0.0f);
        pointsLayerStack.add(pointAnchorEntry);

        this.layerEntriesByType.put(MapboxLayerType.FilledData, filledDataLayerStack);
        this.layerEntriesByType.put(MapboxLayerType.LineData, dataLayerStack);
        this.layerEntriesByType.put(MapboxLayerType.PointData, pointsLayerStack);
    }

    /**
     * Removes every entry with a matching id, duplicates included; an unknown type or a missing
     * stack does nothing.
     */
    private void removeLayerEntry(String layerId, MapboxLayerType layerType) {
        List<LayerEntry> layerEntries = (List<LayerEntry>) layerEntriesByType.get(layerType);
        if (layerEntries == null) {
            return;
        }
        // Removing through the iterator avoids a ConcurrentModificationException during the loop.
        Iterator<LayerEntry> iter = layerEntries.iterator();
        while (iter.hasNext()) {
            LayerEntry layerEntry = iter.next();
            if (layerEntry.layerId.equals(layerId)) {
                iter.remove();
            }
        }
    }

    /**
     * Substring form of removeLayerEntry; the anchor entries are removed too when their ids
     * contain the substring.
     */
    private void removeLayerEntriesContaining(String layerSubstring, MapboxLayerType layerType) {
        List<LayerEntry> layerEntries = (List<LayerEntry>) layerEntriesByType.get(layerType);
        if (layerEntries == null) {
            return;
        }
        Iterator<LayerEntry> iter = layerEntries.iterator();
        while (iter.hasNext()) {
            LayerEntry layerEntry = iter.next();
            if (layerEntry.layerId.contains(layerSubstring)) {
                iter.remove();
            }
        }
    }

    /**
     * Nulling the handle makes repeated calls do nothing.
     */
    private void cancelCameraSubscription() {
        if (cameraSubscription != null) {
            cameraSubscription.cancel();
            cameraSubscription = null;
        }
    }

    /**
     * Called only from the debounced camera runnable, so layers hear about the camera once it has
     * settled and the style is loaded.
     */
    private void notifyCameraChanged(CameraState cameraState) {
        Log.v("notifyCameraChanged");
        for (MapboxLayer layer : (List<MapboxLayer>) layers) {
            layer.onCameraChange(cameraState);
        }
    }

}
