package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.DataCombiner;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * Turns wind speed (product type 8) and the direction the wind blows from in degrees (type 9),
 * each one float per pixel, into the particle system's pixel data: four bytes per pixel with the
 * eastward and northward components scaled from -maxSpeed..maxSpeed to 0..255 in red and green,
 * blue 0, and alpha 255 where there is data. Missing values (NaN) give a transparent pixel.
 */
public class ParticleSpeedDirectionDataCombiner implements DataCombiner {

    static final int SPEED_TYPE = 8;
    static final int DIRECTION_TYPE = 9;

    private final float maxSpeed;

    /**
     * @param maxSpeed the speed shown as the fastest particles, in the data's unit
     */
    public ParticleSpeedDirectionDataCombiner(float maxSpeed) {
        Preconditions.checkArgument(maxSpeed > 0, "maxSpeed must be greater than zero");
        this.maxSpeed = maxSpeed;
    }

    @CheckForNull
    @Override
    public NativeBuffer combineData(Map<Integer, TileResult<NativeBuffer>> results) {
        FloatBuffer speeds = floats(results.get(SPEED_TYPE));
        FloatBuffer directions = floats(results.get(DIRECTION_TYPE));
        if (speeds == null || directions == null) {
            return null;
        }
        int pixels = Math.min(speeds.remaining(), directions.remaining());
        NativeBuffer output = NativeBuffer.allocate(pixels * 4);
        ByteBuffer bytes = output.getBuffer();
        for (int i = 0; i < pixels; i++) {
            writeWind(bytes, i * 4, speeds.get(i), directions.get(i), maxSpeed);
            bytes.put(i * 4 + 2, (byte) 0);
        }
        return output;
    }

    /**
     * Writes red, green and alpha of the pixel at the byte offset.
     */
    static void writeWind(ByteBuffer bytes, int offset, float speed, float directionDegrees, float maxSpeed) {
        if (Float.isNaN(speed) || Float.isNaN(directionDegrees)) {
            bytes.put(offset, (byte) 0);
            bytes.put(offset + 1, (byte) 0);
            bytes.put(offset + 3, (byte) 0);
            return;
        }
        // Meteorological direction: where the wind comes from, clockwise from north.
        double radians = Math.toRadians(directionDegrees);
        double east = -speed * Math.sin(radians);
        double north = -speed * Math.cos(radians);
        bytes.put(offset, scale(east, -maxSpeed, maxSpeed));
        bytes.put(offset + 1, scale(north, -maxSpeed, maxSpeed));
        bytes.put(offset + 3, (byte) 255);
    }

    /**
     * @return the value mapped from min..max to 0..255, clamped
     */
    static byte scale(double value, double min, double max) {
        double fraction = (value - min) / (max - min);
        return (byte) Math.round(Math.max(0.0, Math.min(1.0, fraction)) * 255.0);
    }

    @CheckForNull
    static FloatBuffer floats(@CheckForNull TileResult<NativeBuffer> result) {
        if (result == null || result.getTileData() == null) {
            return null;
        }
        ByteBuffer buffer = result.getTileData().getBuffer().duplicate().order(ByteOrder.nativeOrder());
        buffer.rewind();
        return buffer.asFloatBuffer();
    }
}
