package com.weather.pangea.render.tile.radar;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.tile.DataTile;

/**
 * A radar renderer that also moves the radar between frames with motion (dx, dy) data, which it
 * keeps in motion tiles beside the radar tiles.
 */
public interface RadarAdvectionRenderer extends RadarRenderer {

    /**
     * @return a new motion tile for the product's motion data at the time
     */
    DataTile createMotionTile(ProductInfo productInfo, Tile tile, long time);

    /**
     * Adds loaded motion tiles to the drawn layer.
     */
    void addMotionTiles(Iterable<DataTile> motionTiles);
}
