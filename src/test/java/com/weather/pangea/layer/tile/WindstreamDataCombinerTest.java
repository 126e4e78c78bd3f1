/*
 * Tests a TileResultCombiner that needs speed and direction results and may take a temperature
 * result, with ParticleSpeedTempDirectionDataCombiner built from 20, 200, 300 and 250. The result
 * helper writes one float per pixel, in native byte order, into the buffer for each product. The
 * tests read four bytes per output pixel from the combined tile, in red, green, blue, alpha order.
 * Colour channels may be off by one step of rounding; alpha must match exactly.
 */
package com.weather.pangea.layer.tile;

import static com.weather.pangea.layer.tile.ParticleSpeedDirectionDataCombiner.DIRECTION_TYPE;
import static com.weather.pangea.layer.tile.ParticleSpeedDirectionDataCombiner.SPEED_TYPE;
import static com.weather.pangea.layer.tile.ParticleSpeedTempDirectionDataCombiner.TEMPERATURE_TYPE;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.dal.TileResultCombiner;
import com.weather.pangea.dal.TileResultCombinerBuilder;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfoBuilder;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.model.tile.ProductMetaDataBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The windstream combiner as PangeaLayers sets it up: wind speed and direction (products 8 and 9)
 * and optional temperature (10) become the particle system's pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WindstreamDataCombinerTest {

    /**
     * Speed at the end of the scale: here +20 maps to 255 and -20 to 0.
     */
    private static final float MAX_SPEED = 20f;

    private final TileResultCombiner combiner = new TileResultCombinerBuilder()
            .addRequiredProducts(SPEED_TYPE, DIRECTION_TYPE)
            .setPrimaryProductType(SPEED_TYPE)
            .setReplacementType(5)
            .setDataCombiner(new ParticleSpeedTempDirectionDataCombiner(MAX_SPEED, 200f, 300f, 250f))
            .addOptionalProducts(TEMPERATURE_TYPE)
            .build();

    @Test
    public void windComponentsAndTemperatureAreScaledIntoThePixel() {
        Map<Integer, TileResult<NativeBuffer>> results = new HashMap<>();
        // A wind from the west (270 degrees) blows east; from the north (0), south.
        results.put(SPEED_TYPE, result(SPEED_TYPE, 10f, 20f, Float.NaN));
        results.put(DIRECTION_TYPE, result(DIRECTION_TYPE, 270f, 0f, 90f));
        results.put(TEMPERATURE_TYPE, result(TEMPERATURE_TYPE, 275f, Float.NaN, 250f));

        // Pixel 0 traced: a 10 wind blowing east gives (10 + 20) / 40 * 255 = 191.25 and north 0
        // gives 127.5; a temperature of 275 gives (275 - 200) / 100 * 255 = 191.25.
        ByteBuffer pixels = combiner.combine(results).getTileData().getBuffer();

        // East +10 of +-20 is three quarters up the scale, north 0 is the middle.
        assertPixel(pixels, 0, 191, 128, 191, 255);
        // South 20 is the bottom of the north scale; a missing temperature takes 250, the middle.
        assertPixel(pixels, 1, 128, 0, 128, 255);
        // Missing wind leaves the pixel transparent.
        assertEquals(0, pixels.get(2 * 4 + 3) & 0xFF);
    }

    @Test
    public void temperatureProductIsOptional() {
        Map<Integer, TileResult<NativeBuffer>> results = new HashMap<>();
        // One pixel only, and no temperature result is given.
        results.put(SPEED_TYPE, result(SPEED_TYPE, 20f));
        results.put(DIRECTION_TYPE, result(DIRECTION_TYPE, 180f));

        ByteBuffer pixels = combiner.combine(results).getTileData().getBuffer();

        // A wind from the south at full speed blows north; the temperature is the replacement.
        assertPixel(pixels, 0, 128, 255, 128, 255);
    }

    private static void assertPixel(ByteBuffer pixels, int index, int red, int green, int blue, int alpha) {
        int offset = index * 4;
        // The values are compared as doubles with a delta of 1, so a value such as 127.5 passes as
        // 127 or 128.
        assertEquals("red", red, pixels.get(offset) & 0xFF, 1);
        assertEquals("green", green, pixels.get(offset + 1) & 0xFF, 1);
        assertEquals("blue", blue, pixels.get(offset + 2) & 0xFF, 1);
        // Alpha has no delta: 255 for a wind pixel, 0 for a missing one.
        assertEquals("alpha", alpha, pixels.get(offset + 3) & 0xFF);
    }

    private static TileResult<NativeBuffer> result(int type, float... values) {
        // Four bytes per float.
        NativeBuffer buffer = NativeBuffer.allocate(values.length * 4);
        ByteBuffer bytes = buffer.getBuffer().order(ByteOrder.nativeOrder());
        for (int i = 0; i < values.length; i++) {
            // Absolute puts at i * 4, so the buffer's position is never moved.
            bytes.putFloat(i * 4, values[i]);
        }
        // Each product gets its own key, "wind" plus its type number, and the type itself, for
        // tile 0/0/0 at time 1000.
        TileDownloadParameters parameters = new TileDownloadParameters(Tile.fromCoordinates(0, 0, 0),
                new ProductIdentifier(new ProductKey("wind" + type), Collections.<String, String>emptyMap(), type),
                new ProductInfoBuilder().setMetaData(new ProductMetaDataBuilder()
                        .setDataUrl("http://127.0.0.1/wind/{z}/{x}/{y}").build()).build(),
                new RequestTime(1000L, null));
        return new TileResult<>(parameters, TileResult.Status.COMPLETE, buffer);
    }
}
