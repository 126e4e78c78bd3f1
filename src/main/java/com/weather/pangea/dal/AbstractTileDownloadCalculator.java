package com.weather.pangea.dal;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.geom.TileGrid;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base of the calculators: the offscreen downloads are the ring of tiles around the tiles that
 * cover the screen, at the product's target level of detail, for every product and time of the
 * request. Tiles outside the product's coverage are left out.
 */
public abstract class AbstractTileDownloadCalculator implements TileDownloadCalculator {

    @Override
    public Collection<TileDownloadParameters> getTargetOffscreenDownloads(
            TileRequest request, Map<ProductIdentifier, ProductInfo> activeProducts) {
        Collection<TileDownloadParameters> downloads = new ArrayList<>();
        for (TileDownloadUnit unit : request.getTilesToDownload()) {
            for (ProductDownloadUnit product : unit.getProducts()) {
                ProductInfo productInfo = activeProducts.get(product.getProductIdentifier());
                if (productInfo == null) {
                    continue;
                }
                int levelOfDetail = getTargetLevelOfDetail(productInfo, request.getScreenBounds());
                if (levelOfDetail < 0) {
                    continue;
                }
                for (Tile tile : getRingAround(Tile.tilesInBounds(request.getScreenBounds().getBounds(), levelOfDetail))) {
                    if (tile.getBounds().intersects(productInfo.getMetaData().getCoverageBounds())) {
                        downloads.add(new TileDownloadParameters(tile, product.getProductIdentifier(), productInfo,
                                product.getRequestTime()));
                    }
                }
            }
        }
        return downloads;
    }

    /**
     * @return the tiles next to the grid (sides and corners) that are not in it; columns wrap
     *     around the globe, rows stop at the poles
     */
    static Set<Tile> getRingAround(TileGrid grid) {
        Set<Tile> ring = new LinkedHashSet<>();
        for (Tile tile : grid) {
            int count = 1 << tile.getZoom();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    int y = tile.getY() + dy;
                    if (y < 0 || y >= count) {
                        continue;
                    }
                    Tile neighbour = Tile.fromCoordinates(Math.floorMod(tile.getX() + dx, count), y, tile.getZoom());
                    if (!grid.contains(neighbour)) {
                        ring.add(neighbour);
                    }
                }
            }
        }
        return ring;
    }
}
