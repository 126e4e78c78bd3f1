/*
 * Factory methods that each pair a generic Pangea layer builder with a Mapbox-backed renderer for
 * a given MapView. Feature and overlay builders get a data-driven runtime-style overlay renderer,
 * geo image builders get a MapboxGeoImageRenderer, and the vector tile builders take the MapView
 * directly. The feature layer builders also receive the map tile size in pixels, and the tiled and
 * animating ones a pyramid tile download calculator. Each call returns a new builder the caller
 * can configure further before building.
 */
package com.weather.pangea.mapbox;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapView;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.PyramidTileDownloadCalculator;
import com.weather.pangea.layer.image.DataGeoImageLayerBuilder;
import com.weather.pangea.layer.image.GeoImageLayerBuilder;
import com.weather.pangea.layer.overlay.AnimatingFeatureLayerBuilder;
import com.weather.pangea.layer.overlay.DataFeatureLayerBuilder;
import com.weather.pangea.layer.overlay.FeatureLayerBuilder;
import com.weather.pangea.layer.overlay.OverlayLayerBuilder;
import com.weather.pangea.layer.overlay.TiledFeatureLayerBuilder;
import com.weather.pangea.mapbox.layer.vector.DataVectorTileLayerBuilder;
import com.weather.pangea.mapbox.layer.vector.VectorTileLayerBuilder;
import com.weather.pangea.mapbox.renderer.image.MapboxGeoImageRenderer;
import com.weather.pangea.mapbox.renderer.overlay.MapboxRuntimeStyleOverlayRenderer;
import com.weather.pangea.util.measurements.Dp;

/**
 * Static builder methods for Pangea layers whose renderer
 * is Mapbox specific
 */
public final class AdditionalPangeaLayers {
  /**
   * Tile size in dp; getTileSizePixels converts it to pixels with the application context.
   */
  private static final int MAPBOX_TILE_SIZE = 512;

  private AdditionalPangeaLayers() {
  }

  public static FeatureLayerBuilder featureLayer(PangeaConfig config, MapView mapView) {
    return new FeatureLayerBuilder(config)
        .setRenderer(MapboxRuntimeStyleOverlayRenderer.createDataDriven(mapView))
        .setMapTileSize(getTileSizePixels(config.getApplicationContext()));
  }

  public static DataFeatureLayerBuilder dataFeatureLayer(PangeaConfig config, MapView mapView) {
    return new DataFeatureLayerBuilder(config)
        .setRenderer(MapboxRuntimeStyleOverlayRenderer.createDataDriven(mapView))
        .setMapTileSize(getTileSizePixels(config.getApplicationContext()));
  }

  /**
   * This builder and the animating one also get a PyramidTileDownloadCalculator, which
   * featureLayer and dataFeatureLayer do not set.
   */
  public static TiledFeatureLayerBuilder tiledFeatureLayer(PangeaConfig config, MapView mapView) {
    return new TiledFeatureLayerBuilder(config)
        .setTileDownloadCalculator(new PyramidTileDownloadCalculator())
        .setRenderer(MapboxRuntimeStyleOverlayRenderer.createDataDriven(mapView))
        .setMapTileSize(getTileSizePixels(config.getApplicationContext()));
  }

  public static AnimatingFeatureLayerBuilder animatingFeatureLayer(PangeaConfig config, MapView mapView) {
    return new AnimatingFeatureLayerBuilder(config)
        .setTileDownloadCalculator(new PyramidTileDownloadCalculator())
        .setRenderer(MapboxRuntimeStyleOverlayRenderer.createDataDriven(mapView))
        .setMapTileSize(getTileSizePixels(config.getApplicationContext()));
  }

  /**
   * Unlike the feature builders, no map tile size is set here.
   */
  public static OverlayLayerBuilder overlayLayer(PangeaConfig config, MapView mapView) {
    return new OverlayLayerBuilder(config)
        .setRenderer(MapboxRuntimeStyleOverlayRenderer.createDataDriven(mapView));
  }

  /**
   * The vector tile builders receive the MapView itself instead of a prepared renderer.
   */
  public static VectorTileLayerBuilder vectorTileLayer(PangeaConfig config, MapView mapView) {
    return new VectorTileLayerBuilder(config, mapView);
  }

  public static DataVectorTileLayerBuilder dataVectorTileLayer(PangeaConfig config, MapView mapView) {
    return new DataVectorTileLayerBuilder(config, mapView);
  }

  public static GeoImageLayerBuilder geoImageLayer(PangeaConfig config, MapView mapView) {
    return new GeoImageLayerBuilder(config)
        .setRenderer(new MapboxGeoImageRenderer(mapView));
  }

  public static DataGeoImageLayerBuilder dataGeoImageLayer(PangeaConfig config, MapView mapView) {
    return new DataGeoImageLayerBuilder(config)
        .setRenderer(new MapboxGeoImageRenderer(mapView));
  }

  /**
   * The int cast truncates any fractional pixel value that Dp.toPixel returns.
   */
  private static int getTileSizePixels(Context context) {
    return (int) Dp.toPixel(MAPBOX_TILE_SIZE, context);
  }
}
