package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;

import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Converts motion given in tile pixels: each pixel's center, moved by its dx and dy pixels, is
 * placed in the tile's projected rectangle. Missing motion (NaN) counts as no motion.
 */
@Deprecated
class RadarMotionTileDataConverter implements RadarMotionDataConverter {

    private static final int BYTES_PER_POINT = 8;

    /**
     * The rectangles handed in are already projected by this provider, so each pixel maps
     * linearly into them.
     */
    RadarMotionTileDataConverter(PangeaCoordProvider coordProvider) {
        Preconditions.checkNotNull(coordProvider, "coordProvider cannot be null");
    }

    @Override
    public NativeBuffer convertToMapPoints(MapRect tileRect, int width, int height, FloatBuffer dx, FloatBuffer dy) {
        Preconditions.checkArgument(dx.remaining() >= width * height && dy.remaining() >= width * height,
                "motion data must hold %s values", width * height);
        NativeBuffer output = NativeBuffer.allocate(width * height * BYTES_PER_POINT);
        FloatBuffer points = output.getBuffer().order(ByteOrder.nativeOrder()).asFloatBuffer();
        float pixelWidth = (tileRect.getRight() - tileRect.getLeft()) / width;
        float pixelHeight = (tileRect.getBottom() - tileRect.getTop()) / height;
        int start = dx.position();
        int startY = dy.position();
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                int index = row * width + column;
                float moveX = dx.get(start + index);
                float moveY = dy.get(startY + index);
                if (Float.isNaN(moveX) || Float.isNaN(moveY)) {
                    moveX = 0f;
                    moveY = 0f;
                }
                points.put(index * 2, tileRect.getLeft() + (column + 0.5f + moveX) * pixelWidth);
                points.put(index * 2 + 1, tileRect.getTop() + (row + 0.5f + moveY) * pixelHeight);
            }
        }
        return output;
    }
}
