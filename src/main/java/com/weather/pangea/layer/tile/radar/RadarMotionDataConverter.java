package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.NativeBuffer;

import java.nio.FloatBuffer;

/**
 * Turns a tile's motion vectors into the map points the motion tile is drawn with.
 */
@Deprecated
interface RadarMotionDataConverter {

    /**
     * @param tileRect the tile in projected map coordinates
     * @param dx the eastward motion of each pixel, row by row from the top
     * @param dy the southward motion of each pixel
     * @return two floats (x, y) per pixel: where the pixel's center moves to, in map coordinates
     */
    NativeBuffer convertToMapPoints(MapRect tileRect, int width, int height, FloatBuffer dx, FloatBuffer dy);
}
