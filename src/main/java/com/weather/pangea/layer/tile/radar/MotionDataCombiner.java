/*
 * Turns a pair of motion tile results, one for dx and one for dy, into a single map-point buffer.
 * The tile's lat/lng bounds are projected to a map rectangle through the coordinate provider. That
 * rectangle, the tile width and height, and both data buffers read as floats are then handed to
 * the data converter. The public constructor builds a RadarMotionTileDataConverter on the same
 * coordinate provider, and the package constructor lets a different converter be supplied.
 */
package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.dal.DataCombiner;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.graphics.RadarMotionTile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.model.tile.ProductMetaData;

import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * Converts {@link TileResult}s representing the dxdy data from the tile format to map points
 */
@Deprecated
public class MotionDataCombiner implements DataCombiner {
  private final PangeaCoordProvider coordinateProvider;
  private final RadarMotionDataConverter dataConverter;

  public MotionDataCombiner(PangeaCoordProvider coordinateProvider) {
    this(new RadarMotionTileDataConverter(coordinateProvider), coordinateProvider);
  }

  MotionDataCombiner(RadarMotionDataConverter dataConverter, PangeaCoordProvider coordinateProvider) {
    this.dataConverter = Preconditions.checkNotNull(dataConverter, "dataConverter cannot be null");
    this.coordinateProvider = Preconditions.checkNotNull(coordinateProvider, "coordinateProvider cannot be null");
  }

  @CheckForNull
  @Override
  public NativeBuffer combineData(Map<Integer, TileResult<NativeBuffer>> results) {
    // product types U_TYPE and V_TYPE hold the motion dx and dy data
    final TileResult<NativeBuffer> dxResult = results.get(RadarMotionTile.U_TYPE);
    // Expects results to hold entries for both keys.
    final TileResult<NativeBuffer> dyResult = results.get(RadarMotionTile.V_TYPE);

    // Both entries are dereferenced without a null check, so the results map must hold U_TYPE and
    // V_TYPE.
    final NativeBuffer dxData = dxResult.getTileData();
    final NativeBuffer dyData = dyResult.getTileData();

    // The metadata and bounds come only from the dx result, so the dy tile is treated as having
    // the same size and the same area.
    final ProductMetaData metaData = dxResult.getTileDownloaded().getProductInfo().getMetaData();

    final LatLngBounds tileBounds = dxResult.getTileDownloaded().getTile().getBounds();
    final MapRect screenRect = coordinateProvider.getProjectedRectForLatLngBounds(tileBounds);

    return dataConverter.convertToMapPoints(screenRect,
        metaData.getTileWidth(),
        metaData.getTileHeight(),
        dxData.getBuffer().asFloatBuffer(),
        dyData.getBuffer().asFloatBuffer());
  }
}
