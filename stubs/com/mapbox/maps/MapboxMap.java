// Stand-in for Mapbox Maps v11's MapboxMap (the SDK is not served here): keeps the camera (center, zoom, padding,
// within the zoom bounds), its subscribers and the loaded style, and projects between coordinates and view pixels
// in Web Mercator as a map with that camera would. No style is fetched and nothing is drawn: a style loads empty.
package com.mapbox.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mapbox.common.Cancelable;
import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function1;

public final class MapboxMap {
    /** Width in dp of the whole world at zoom 0, as with Mapbox's 512 px tiles. */
    private static final double TILE_SIZE = 512;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CameraChangedCallback> cameraCallbacks = new CopyOnWriteArrayList<>();
    private final List<Style.OnStyleLoaded> styleWaiters = new ArrayList<>();
    private final CameraAnimationsPlugin cameraAnimations = new CameraAnimationsPlugin(this);
    private Point center = Point.fromLngLat(0, 0);
    private double zoom = 0;
    private EdgeInsets padding = new EdgeInsets(0, 0, 0, 0);
    private double minZoom = Double.NEGATIVE_INFINITY;
    private double maxZoom = Double.POSITIVE_INFINITY;
    private Style style;
    private Style loadingStyle;

    MapboxMap(View view) {
        this.view = view;
    }

    public Cancelable subscribeCameraChanged(CameraChangedCallback callback) {
        cameraCallbacks.add(callback);
        return () -> cameraCallbacks.remove(callback);
    }

    public CameraState getCameraState() {
        return new CameraState(center, zoom);
    }

    /** Sets what the options hold, keeps the zoom within the bounds and tells the subscribers. */
    public void setCamera(CameraOptions options) {
        if (options.center != null) {
            center = options.center;
        }
        if (options.zoom != null) {
            zoom = options.zoom;
        }
        if (options.padding != null) {
            padding = options.padding;
        }
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        for (CameraChangedCallback callback : cameraCallbacks) {
            callback.run(new CameraChanged());
        }
    }

    public void setBounds(CameraBoundsOptions options) {
        if (options.minZoom != null) {
            minZoom = options.minZoom;
        }
        if (options.maxZoom != null) {
            maxZoom = options.maxZoom;
        }
        setCamera(new CameraOptions.Builder().build());
    }

    public <R> R cameraAnimationsPlugin(Function1<CameraAnimationsPlugin, R> function) {
        return function.invoke(cameraAnimations);
    }

    /**
     * The style is not fetched: it loads empty on the main looper, as Mapbox loads asynchronously. Until then
     * getStyle() is null. A later loadStyle replaces one still loading, whose callback is then not called.
     */
    public void loadStyle(String styleUri, Style.OnStyleLoaded onStyleLoaded) {
        Style loading = new Style();
        style = null;
        loadingStyle = loading;
        handler.post(() -> {
            if (loadingStyle != loading) {
                return;
            }
            loadingStyle = null;
            style = loading;
            if (onStyleLoaded != null) {
                onStyleLoaded.onStyleLoaded(loading);
            }
            List<Style.OnStyleLoaded> waiting = new ArrayList<>(styleWaiters);
            styleWaiters.clear();
            for (Style.OnStyleLoaded waiter : waiting) {
                waiter.onStyleLoaded(loading);
            }
        });
    }

    public boolean isStyleLoaded() {
        return style != null;
    }

    public Style getStyle() {
        return style;
    }

    /** Answers at once with the loaded style, or once the loading one has loaded. */
    public void getStyle(Style.OnStyleLoaded onStyleLoaded) {
        if (style != null) {
            onStyleLoaded.onStyleLoaded(style);
        } else {
            styleWaiters.add(onStyleLoaded);
        }
    }

    public ScreenCoordinate pixelForCoordinate(Point coordinate) {
        double size = worldSize(zoom);
        return new ScreenCoordinate(
                focusX(padding) + (mercatorX(coordinate.longitude()) - mercatorX(center.longitude())) * size,
                focusY(padding) + (mercatorY(coordinate.latitude()) - mercatorY(center.latitude())) * size);
    }

    public Point coordinateForPixel(ScreenCoordinate pixel) {
        return coordinateAt(pixel.x, pixel.y, center, zoom, padding);
    }

    /** The corners of the view under the given camera; what the options leave unset is the current camera's. */
    public CoordinateBounds coordinateBoundsForCamera(CameraOptions camera) {
        Point cameraCenter = camera.center != null ? camera.center : center;
        double cameraZoom = camera.zoom != null ? camera.zoom : zoom;
        EdgeInsets cameraPadding = camera.padding != null ? camera.padding : padding;
        return new CoordinateBounds(
                coordinateAt(0, view.getHeight(), cameraCenter, cameraZoom, cameraPadding),
                coordinateAt(view.getWidth(), 0, cameraCenter, cameraZoom, cameraPadding));
    }

    private Point coordinateAt(double x, double y, Point cameraCenter, double cameraZoom, EdgeInsets cameraPadding) {
        double size = worldSize(cameraZoom);
        double mx = mercatorX(cameraCenter.longitude()) + (x - focusX(cameraPadding)) / size;
        double my = mercatorY(cameraCenter.latitude()) + (y - focusY(cameraPadding)) / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return Point.fromLngLat(mx * 360 - 180, latitude);
    }

    /** The world's width in view pixels at this zoom. */
    private double worldSize(double atZoom) {
        return TILE_SIZE * view.getResources().getDisplayMetrics().density * Math.pow(2, atZoom);
    }

    /** The camera's center is shown in the middle of the view's area inside the padding. */
    private double focusX(EdgeInsets insets) {
        return insets.left + (view.getWidth() - insets.left - insets.right) / 2;
    }

    private double focusY(EdgeInsets insets) {
        return insets.top + (view.getHeight() - insets.top - insets.bottom) / 2;
    }

    /** Web Mercator x of a longitude, 0 at -180 and 1 at 180. */
    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Web Mercator y of a latitude, 0 at the top of the world and 1 at its bottom. */
    private static double mercatorY(double latitude) {
        double phi = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / Math.PI) / 2;
    }
}
