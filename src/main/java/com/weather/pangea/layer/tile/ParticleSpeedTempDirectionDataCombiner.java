/*
 * Combines wind speed, wind direction and optional temperature tile results into four-byte pixels
 * for the particle renderer, using the speed-direction combiner's float reading, wind encoding and
 * scaling helpers. Speed and direction are required. Temperature only fills the blue byte and
 * falls back to a fixed replacement value.
 */
package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.DataCombiner;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * Like {@link ParticleSpeedDirectionDataCombiner}, and also puts the temperature (product type 10,
 * one float per pixel, optional) into blue, scaled from minTemperature..maxTemperature to 0..255.
 * Where the temperature is missing, or the product did not arrive, the replacement temperature
 * is used.
 */
public class ParticleSpeedTempDirectionDataCombiner implements DataCombiner {

    static final int TEMPERATURE_TYPE = 10;

    private final float maxSpeed;
    private final float minTemperature;
    private final float maxTemperature;
    private final float replacementTemperature;

    public ParticleSpeedTempDirectionDataCombiner(float maxSpeed, float minTemperature, float maxTemperature,
                                                  float replacementTemperature) {
        Preconditions.checkArgument(maxSpeed > 0, "maxSpeed must be greater than zero");
        // The strict order keeps the temperature range positive, so scale never divides by zero.
        Preconditions.checkArgument(minTemperature < maxTemperature, "minTemperature must be below maxTemperature");
        this.maxSpeed = maxSpeed;
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
        this.replacementTemperature = replacementTemperature;
    }

    @CheckForNull
    @Override
    public NativeBuffer combineData(Map<Integer, TileResult<NativeBuffer>> results) {
        FloatBuffer speeds = ParticleSpeedDirectionDataCombiner.floats(results.get(ParticleSpeedDirectionDataCombiner.SPEED_TYPE));
        FloatBuffer directions = ParticleSpeedDirectionDataCombiner.floats(results.get(ParticleSpeedDirectionDataCombiner.DIRECTION_TYPE));
        if (speeds == null || directions == null) {
            return null;
        }
        FloatBuffer temperatures = ParticleSpeedDirectionDataCombiner.floats(results.get(TEMPERATURE_TYPE));
        // The pixel count follows the shorter wind buffer. A shorter temperature buffer does not
        // cut it; its missing pixels take the replacement. For example, 256 speeds and 250
        // directions give 250 pixels.
        int pixels = Math.min(speeds.remaining(), directions.remaining());
        NativeBuffer output = NativeBuffer.allocate(pixels * 4);
        ByteBuffer bytes = output.getBuffer();
        for (int i = 0; i < pixels; i++) {
            ParticleSpeedDirectionDataCombiner.writeWind(bytes, i * 4, speeds.get(i), directions.get(i), maxSpeed);
            // A missing temperature product, an index past its end, or a NaN value all end with
            // the replacement temperature.
            float temperature = temperatures != null && i < temperatures.remaining() ? temperatures.get(i) : Float.NaN;
            if (Float.isNaN(temperature)) {
                temperature = replacementTemperature;
            }
            // writeWind leaves byte 2 untouched, so blue is set here, even on transparent pixels.
            // For example, with a range of -40 to 40, a temperature of 0 maps to 0.5 × 255 =
            // 127.5, which rounds to 128.
            bytes.put(i * 4 + 2, ParticleSpeedDirectionDataCombiner.scale(temperature, minTemperature, maxTemperature));
        }
        return output;
    }
}
