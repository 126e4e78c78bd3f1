/*
 * Picks the level of detail for tile requests and decides whether offscreen tiles are fetched. It
 * shifts the screen zoom by an offset, raises it to a floor and adjusts it against the product.
 * The offset and offscreen flag stay mutable, while the floor is fixed at construction.
 */
package com.belronor.mapsdk.map;

import com.weather.pangea.dal.AbstractTileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

class WSIMapTileCalculator extends AbstractTileDownloadCalculator {

  private final int minimumZoom;
  private int lodOffset;
  private boolean provideOffscreenTiles;

  WSIMapTileCalculator(int minimumZoom, int lodOffset, boolean provideOffscreenTiles) {
    this.minimumZoom = minimumZoom;
    this.lodOffset = lodOffset;
    this.provideOffscreenTiles = provideOffscreenTiles;
  }

  @Override
  public int getTargetLevelOfDetail(ProductInfo product, ScreenBounds screenBounds) {
    int adjustedZoom = screenBounds.getZoom() + lodOffset;
    // Example: zoom 5, offset -3 gives 2, which is raised to a minimum of 3. If the product
    // utility then returns a level below 3, the result is -1.
    int lod = ProductUtils.clampLevelOfDetail(Math.max(adjustedZoom, minimumZoom), product);
    // -1 when the product cannot be shown at or above the minimum zoom
    return lod >= minimumZoom ? lod : -1;
  }

  @Override
  public Collection<TileDownloadParameters> getTargetOffscreenDownloads(
      TileRequest request, Map<ProductIdentifier, ProductInfo> activeProducts) {
    // When the flag is off, the base class is skipped and no offscreen downloads are requested.
    return provideOffscreenTiles
        ? super.getTargetOffscreenDownloads(request, activeProducts) : Collections.emptyList();
  }

  int getLodOffset() {
    return lodOffset;
  }

  boolean getProvideOffscreenTiles() {
    return provideOffscreenTiles;
  }

  /**
   * Returns this so that it can be chained with setProvideOffscreenTiles; later level calculations
   * use the new offset.
   */
  WSIMapTileCalculator setLodOffset(int lodOffset) {
    this.lodOffset = lodOffset;
    return this;
  }

  WSIMapTileCalculator setProvideOffscreenTiles(boolean provideOffscreenTiles) {
    this.provideOffscreenTiles = provideOffscreenTiles;
    return this;
  }
}
