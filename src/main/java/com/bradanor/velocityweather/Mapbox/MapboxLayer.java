/*
 * Provides the shared base for map overlays drawn on a Mapbox map: subclasses supply a layer id,
 * onCreate and onDestroy, and override the empty on* hooks they need. load, or loadForWidget
 * without a map, copies z-index, opacity and type from the options, runs the creation hook and
 * marks the layer created; unload tears down the info window, selection and map references and
 * marks it destroyed. Map clicks pass through onMapClick, which stores the selected feature and
 * asks onSelectMarker whether the click was handled. Camera and info-window helpers forward to the
 * owning WeatherMapbox and its view-annotation manager.
 */
package com.bradanor.velocityweather.Mapbox;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.Point;
import com.mapbox.maps.AnnotatedFeature;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.CameraState;
import com.mapbox.maps.CoordinateBounds;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.RenderedQueryGeometry;
import com.mapbox.maps.ScreenCoordinate;
import com.mapbox.maps.ViewAnnotationAnchor;
import com.mapbox.maps.ViewAnnotationAnchorConfig;
import com.mapbox.maps.ViewAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;

import java.util.ArrayList;
import java.util.List;

public abstract class MapboxLayer {

    public static final int MIN_ZINDEX = 0;
    public static final int MAX_ZINDEX = 1000;

    public static class SymbolGenerator {

        /**
         * Renders a view that is not attached to any window into a transparent ARGB_8888 bitmap.
         * Measuring with UNSPECIFIED lets the view take its wanted size, and layout must run
         * before draw or the view draws at zero size; a view measuring 0 wide or high makes
         * createBitmap throw.
         */
        public static Bitmap generate(View view) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            view.layout(0, 0, width, height);
            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.TRANSPARENT);
            Canvas c = new Canvas(b);
            view.draw(c);

            return b;
        }
    }

    public static final String LAYER_ID_PROPERTY = "LAYER_ID_PROPERTY";
    public static final String FEATURE_ID_PROPERTY = "id";
    public static final String SYMBOL_ID_PROPERTY = "symbol_id";
    public static final String SELECTED_PROPERTY = "selected";
    // 0: new, 1: created, 2: destroyed
    int lifecycleState = 0;

    protected MapboxLayerType layerType;
    protected WeatherMapbox weatherMap;
    protected float zIndex = 0.5f;
    private float opacity = 1.0f;
    private MapboxMap mapboxMap;
    private Context context;
    private boolean useInfoWindow = false;
    protected View infoWindowAnnotation = null;
    private Feature selectedFeature = null;
    private List markers = new ArrayList<>();

    /**
     * Must run before any helper that uses the map or context, since those fields stay null until
     * here. onCreate runs before the state becomes 1, so isDestroyed is false during it. The
     * options opacity is copied without the clamp that setOpacity applies.
     */
    void load(Context context, WeatherMapbox weatherMap, MapboxLayerOptions options) {
        Log.v("load");


        this.context = context;
        this.weatherMap = weatherMap;
        this.mapboxMap = weatherMap.mapboxMap;

        this.zIndex = options.getZIndex();
        this.opacity = options.getOpacity();
        this.layerType = options.getLayerType();

        onCreate(options);

        lifecycleState = 1;
    }

    protected void animateCamera(Point coordinatePoint, double zoom) {
        if (weatherMap != null) weatherMap.animateCamera(coordinatePoint, zoom);
    }

    /**
     * Stores the feature before calling the hook, so onSelectMarker can already read it through
     * getSelectedFeature. The hook's return value becomes the click result.
     */
    boolean selectFeature(Feature feature) {
        this.selectedFeature = feature;
        return onSelectMarker(feature);
    }

    boolean hasSelectedFeature() {
        return selectedFeature != null;
    }

    /**
     * Creates the annotation only once; later calls keep the first one and ignore the new geometry
     * until unload clears the field. The 12 dp offset becomes pixels at the device density, e.g.
     * 24 px at density 2.0, and the view starts hidden, anchored by its bottom edge above the
     * feature.
     */
    protected void createDefaultInfoWindowAnnotation(Geometry geometry) {

        if (this.infoWindowAnnotation == null) {
            final float offsetY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            infoWindowAnnotation = weatherMap.getMapView().getViewAnnotationManager().addViewAnnotation(
                    R.layout.wm_mapbox_info_window_layout,
                    new ViewAnnotationOptions.Builder()
                            .visible(false)
                            .variableAnchors(List.of(new ViewAnnotationAnchorConfig.Builder()
                                    .offsetY(offsetY)
                                    .anchor(ViewAnnotationAnchor.BOTTOM).build()
                            ))
                            .annotatedFeature(AnnotatedFeature.valueOf(geometry))
                            .build()
            );
        }
    }

    /**
     * Calls onDeselectMarker with the old feature before dropping it, so subclasses can restyle
     * it; does nothing when nothing is selected.
     */
    void clearSelectedFeature() {
        if (this.hasSelectedFeature()) {
            this.onDeselectMarker(this.selectedFeature);
            this.selectedFeature = null;
        }
    }

    /**
     * Drops the stored selection without calling onDeselectMarker, unlike clearSelectedFeature.
     */
    protected void deselectMarker() {
        Log.v("deselectMarker");

        if (this.hasSelectedFeature()) {
            this.selectedFeature = null;
        }
    }

    void updateOpacity() {
        this.onUpdateOpacity();
    }

    public MapHelper.WMSMapRect getAlignedWMSMapRect() {
        return MapboxHelper.getRoundedVisibleWMSMapRect(this.mapboxMap);
    }

    public CameraState getCameraState() {
        return mapboxMap.getCameraState();
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Turns the current camera state into camera options and asks the map which coordinate bounds
     * that camera shows.
     */
    protected CoordinateBounds getCoordinateBounds() {
        CameraOptions options = MapboxUtilK.INSTANCE.toCameraOptions(mapboxMap.getCameraState());
        return mapboxMap.coordinateBoundsForCamera(options);
    }

    public abstract String getLayerId();

    protected List<String> getLayerIds() {
        return List.of(getLayerId());
    }

    public MapboxLayerType getLayerType() {
        return layerType;
    }

    protected float getMapLayersOpacity() {
        if (this.weatherMap != null) {
            return this.weatherMap.getLayersOpacity();
        } else {
            return 1f;
        }
    }

    protected MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    public float getOpacity() {
        return opacity;
    }

    /**
     * By default reports that no data is available; layers with queryable data override this.
     */
    public void getPointQuery(LatLng coordinate, final PointQueryContract.Callback callback) {
        callback.onDataNotAvailable();
    }

    /**
     * Projects the coordinate to its screen pixel and builds a query geometry for that single
     * point.
     */
    protected RenderedQueryGeometry getRenderedQueryGeometry(Point coordinate) {
        ScreenCoordinate screenCoordinate = mapboxMap.pixelForCoordinate(coordinate);
        return new RenderedQueryGeometry(screenCoordinate);
    }

    /**
     * Uses the system display density, e.g. 3.0 on a screen with three pixels per dp.
     */
    public float getScale() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public float getZIndex() {
        return this.zIndex;
    }

    public void hideInfoWindow() {
        // hides the info window annotation without removing it
        if (this.infoWindowAnnotation != null) {
            this.weatherMap.getMapView()
                    .getViewAnnotationManager()
                    .updateViewAnnotation(
                            infoWindowAnnotation,
                            new ViewAnnotationOptions.Builder()
                                    .visible(false)
                                    .build());
        }
    }

    public boolean isDestroyed() {
        return lifecycleState == 2;
    }

    /**
     * The visible flag in the options is a nullable Boolean, so Boolean.TRUE.equals treats a
     * missing value as hidden.
     */
    public boolean isInfoWindowVisible() {
        if (this.infoWindowAnnotation != null) {
            final ViewAnnotationOptions viewAnnotationOptions = this.weatherMap.getMapView().getViewAnnotationManager().getViewAnnotationOptions(infoWindowAnnotation);
            if (viewAnnotationOptions != null && Boolean.TRUE.equals(viewAnnotationOptions.getVisible())) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    public boolean isUseInfoWindow() {
        return useInfoWindow;
    }

    protected void moveCamera(Point coordinatePoint, double zoom) {
        if (weatherMap != null) weatherMap.moveCamera(coordinatePoint, zoom);
    }

    /**
     * With a feature, the result is whatever onSelectMarker returns; a click on empty map hides
     * the info window, deselects through the hook and returns false.
     */
    protected boolean onMapClick(Feature feature, Point point) {
        if (feature != null) {
            return this.selectFeature(feature);
        }

        this.hideInfoWindow();
        this.clearSelectedFeature();

        return false;
    }

    protected abstract void onCreate(MapboxLayerOptions options);

    protected void onDeselectMarker(Feature feature) {
    }

    protected abstract void onDestroy();

    protected boolean onMapLongClick(Point point) {
        return false;
    }

    protected void onMarkerDragEnd(PointAnnotation marker) {
    }

    protected void onRefresh() {
    }

    protected boolean onSelectMarker(Feature feature) {
        return false;
    }

    protected boolean onSelectMarker(PointAnnotation marker) {
        return false;
    }

    protected boolean onTouch(View v, MotionEvent event) {
        return false;
    }


    protected void onInfoWindowClick(Feature feature) {
    }

    protected void onUpdateOpacity() {
    }

    public void refresh() {
        Log.v("refresh");

        this.onRefresh();
    }

    protected void removeMarkerFromLayer(Feature marker) {
    }

    /**
     * Deselects first so onDeselectMarker still sees the feature, then lets the subclass remove it
     * from the map before dropping it from the local list.
     */
    public void removeMarker(Feature marker) {

        if (this.isSelected(marker)) {
            this.clearSelectedFeature();
        }
        this.removeMarkerFromLayer(marker);
        this.markers.remove(marker);
    }

    protected void selectMarker(Feature feature) {
        Log.v("selectMarker");

        this.selectedFeature = feature;
    }

    public void setOpacity(float opacity) {
        // Clamps into 0..1 before the hook reads it, e.g. 1.4 becomes 1 and -0.2 becomes 0.
        this.opacity = Math.max(0, Math.min(1, opacity));
        this.onUpdateOpacity();
    }

    public void setUseInfoWindow(boolean useInfoWindow) {
        this.useInfoWindow = useInfoWindow;
    }

    /**
     * The info window is removed before the destroyed check, so a second call throws only after
     * that step has run.
     */
    public void unload() {
        Log.v("unload");

        if (this.infoWindowAnnotation != null) {
            this.weatherMap.getMapView().getViewAnnotationManager().removeViewAnnotation(infoWindowAnnotation);
            infoWindowAnnotation.setOnClickListener(null);
            this.infoWindowAnnotation = null;
        }

        //Check not destroyed
        checkNotDestroyed();

        // Set before clearSelectedFeature and onDestroy, so both see isDestroyed() as true.
        this.lifecycleState = 2;

        //Clear selected marker
        clearSelectedFeature();

        //Destroy
        onDestroy();

        // References are cleared only after onDestroy, so subclasses can still use getMapboxMap
        // and getContext while tearing down.
        this.mapboxMap = null;
        this.context = null;
        this.weatherMap = null;
    }

    private void checkNotDestroyed() {
        if (lifecycleState == 2) {
            throw new RuntimeException("You can't remove layer again.");
        }
    }

    protected void animateCamera(CameraOptions coordinatePoint) {
        if (weatherMap != null) weatherMap.animateCamera(coordinatePoint);
    }

    Feature getSelectedFeature() {
        return this.selectedFeature;
    }

    protected void moveCamera(CameraOptions coordinatePoint) {
        if (weatherMap != null) weatherMap.moveCamera(coordinatePoint);
    }

    protected void animateCamera(CameraOptions options, int durationMillis, Animator.AnimatorListener animatorListener) {
        if (weatherMap != null) weatherMap.animateCamera(options, durationMillis, animatorListener);
    }

    protected void onCameraChange(CameraState cameraPosition) {
    }

    /**
     * Compares with equals, so a different Feature object with equal content counts as selected.
     */
    boolean isSelected(Feature marker) {
        final Feature selectedFeature = this.getSelectedFeature();
        return selectedFeature != null && selectedFeature.equals(marker);
    }

    protected void onCreateForWidget(MapboxLayerOptions options, OnLayerLoadedCallback callback) {
    }

    /**
     * Sets no WeatherMapbox or MapboxMap, so the camera helpers do nothing and getMapboxMap
     * returns null for a widget layer.
     */
    void loadForWidget(Context aContext, MapboxLayerOptions options, OnLayerLoadedCallback callback) {
        this.context = aContext;

        this.zIndex = options.getZIndex();

        this.opacity = options.getOpacity();

        this.layerType = options.getLayerType();

        this.onCreateForWidget(options, callback);

        this.lifecycleState = 1;
    }
}
