package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.dal.DataCombiner;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.graphics.NativeBuffer;

import java.nio.ByteBuffer;
import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * Merges radar reflectivity (product type 1, four bytes per pixel, the value in the first byte)
 * with the optional precipitation type (type 2, same layout) into the radar tile's data: a copy
 * of the reflectivity whose second byte holds the precipitation type, 0 where it is unknown.
 */
@Deprecated
public class RadarDataCombiner implements DataCombiner {

    static final int REFLECTIVITY_TYPE = 1;
    static final int PRECIPITATION_TYPE = 2;
    private static final int BYTES_PER_PIXEL = 4;

    @CheckForNull
    @Override
    public NativeBuffer combineData(Map<Integer, TileResult<NativeBuffer>> results) {
        TileResult<NativeBuffer> reflectivity = results.get(REFLECTIVITY_TYPE);
        if (reflectivity == null || reflectivity.getTileData() == null) {
            return null;
        }
        ByteBuffer source = reflectivity.getTileData().getBuffer().duplicate();
        source.rewind();
        int size = source.remaining();
        NativeBuffer output = NativeBuffer.allocate(size);
        ByteBuffer target = output.getBuffer();
        target.put(source);
        target.rewind();

        TileResult<NativeBuffer> precipitation = results.get(PRECIPITATION_TYPE);
        ByteBuffer types = precipitation == null || precipitation.getTileData() == null ? null
                : precipitation.getTileData().getBuffer().duplicate();
        for (int offset = 0; offset + BYTES_PER_PIXEL <= size; offset += BYTES_PER_PIXEL) {
            byte type = types != null && offset < types.capacity() ? types.get(offset) : 0;
            target.put(offset + 1, type);
        }
        return output;
    }
}
