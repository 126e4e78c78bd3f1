package com.weather.pangea.layer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.R;
import com.weather.pangea.dal.BucketedTileDownloadCalculator;
import com.weather.pangea.dal.CurrentZoomTileDownloadCalculator;
import com.weather.pangea.dal.RadarMotionTileDownloadCalculator;
import com.weather.pangea.dal.TileResultCombiner;
import com.weather.pangea.dal.TileResultCombinerBuilder;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.RadarMotionTile;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.layer.tile.IdentityValidTimeFilterer;
import com.weather.pangea.layer.tile.ParticleLayerBuilder;
import com.weather.pangea.layer.tile.ParticleSpeedDirectionDataCombiner;
import com.weather.pangea.layer.tile.ParticleSpeedTempDirectionDataCombiner;
import com.weather.pangea.layer.tile.TileLayerBuilder;
import com.weather.pangea.layer.tile.particle.ParticleConfigBuilder;
import com.weather.pangea.layer.tile.radar.MotionDataCombiner;
import com.weather.pangea.layer.tile.radar.RadarAdvectionLayerBuilder;
import com.weather.pangea.layer.tile.radar.RadarDataCombiner;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.render.ShaderSource;
import com.weather.pangea.render.tile.ParticleSystemRenderer;
import com.weather.pangea.render.tile.RasterRenderer;
import com.weather.pangea.render.tile.TileRenderer;
import com.weather.pangea.render.tile.radar.DefaultRadarAdvectionRenderer;
import com.weather.pangea.render.tile.radar.SimpleRadarRenderer;
import com.weather.pangea.util.IoUtils;
import com.weather.pangea.util.measurements.SpeedUnit;
import com.weather.pangea.util.measurements.TemperatureUnit;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * A collection of built-in loader methods for Pangea. The returned objects will be pre-configured
 * layers, but can still be configured to fit your needs.
 */
public final class PangeaLayers {

    /**
     * Log tag used by loadBitmap when a resource name cannot be resolved.
     */
    private static final String TAG = "PangeaLayers";
    private static final int RADAR_OFFSET = 1;
    /**
     * Unmodifiable, so the same list can be handed to every bucketed radar calculator.
     */
    private static final List<Integer> RADAR_LODS = Collections.unmodifiableList(Arrays.asList(
            Integer.MAX_VALUE,
            6,
            4,
            2));

    /**
     * The windstream temperature range and default are stored in kelvin. createWindstreamCombiner
     * converts them into the caller's unit.
     */
    public static final float WINDSTREAM_MIN_TEMP_KELVIN = 210.0f;
    public static final float WINDSTREAM_MAX_TEMP_KELVIN = 310.0f;
    public static final float WINDSTREAM_DEFAULT_TEMP_KELVIN = 260.0f;
    /**
     * Stored in miles per hour and converted into the caller's speed unit before use.
     */
    public static final float WINDSTREAM_MAX_SPEED_MPH = 100.0f;

    /**
     * Only static factory methods are offered.
     */
    private PangeaLayers() {
        // do nothing.
    }

    /**
     * Constructs a default rendered used for rendering radar images with a bucketed download
     * calculator, using the default resources and shaders provided in the Pangea AAR. Note, the
     * returned layer may not be ready to use.
     *
     * @param context    The context used to load resources and objects needed for rendering.
     * @param pangeaConfig The config object containing base information used for all layers.
     * @return A pre-configured layer that handle radar tile rendering.
     *
     * @throws InitializationException Thrown when a resource or shader source cannot be loaded.
     * @see PangeaLayers#radarAdvectionLayer(android.content.Context, PangeaConfig)
     */
    @Deprecated
    public static TileLayerBuilder<TileRenderer, SimpleRadarRenderer> radarLayer(
            Context context, PangeaConfig pangeaConfig) throws InitializationException {

        // Loaded outside the try because loadBitmap throws InitializationException itself rather
        // than IOException.
        final Bitmap palette = loadBitmap(context, R.drawable.precip_palette);

        try {
            ShaderSource source = loadShaderSource(context, R.raw.radar_vert, R.raw.radar_frag);

            // The primary product type 1 matches the one set in createRadarCombiner.
            return new TileLayerBuilder<TileRenderer, SimpleRadarRenderer>(pangeaConfig).
                    setTileDownloadCalculator(new BucketedTileDownloadCalculator(RADAR_OFFSET, RADAR_LODS)).
                    setRenderer(new SimpleRadarRenderer(pangeaConfig.getCoordProvider(), source, palette)).
                    addResultCombiner(createRadarCombiner()).
                    setPrimaryProductType(1);
        }
        catch (IOException e) {
            throw new InitializationException("Failed to load default shader for precip layer", e);
        }
    }

    /**
     * Checks whether radar advection is supported on the device. You should call this method prior
     * to creating a radar advection layer. If this returns {@code false} the radarLayer method
     * should be used.
     *
     * @param context The context used to query GL ES capabilities.
     * @return Returns {@code true} if rendering advected radar (GL ES 3.0) is supported.
     *
     * @see PangeaLayers#radarLayer(Context, PangeaConfig)
     */
    public static boolean isAdvectionSupported(Context context) {
        return MapGraphics.isGles30Supported(context);
    }

    /**
     * Constructs a default rendered used for rendering radar images that have motion data
     * associated with them.
     *
     * @param context    The context used to load resources and objects needed for rendering.
     * @param pangeaConfig The config object containing base information used for all layers.
     * @return The layer builder for the radar advection layer. Note, the returned layer may not
     * yet be ready to use.
     *
     * @throws InitializationException Thrown when a resource or shader source cannot be loaded.
     */
    @Deprecated
    public static RadarAdvectionLayerBuilder<DefaultRadarAdvectionRenderer> radarAdvectionLayer(Context context,
            final PangeaConfig pangeaConfig) throws InitializationException {

        final Bitmap palette = loadBitmap(context, R.drawable.precip_palette);

        try {
            // Both radar shaders share the same vertex source and differ only in the fragment
            // source.
            ShaderSource defaultShader = loadShaderSource(context, R.raw.radar_vert, R.raw.radar_frag);
            ShaderSource advectionShader = loadShaderSource(context, R.raw.radar_vert, R.raw.radar_motion_frag);

            final PangeaCoordProvider coordProvider = pangeaConfig.getCoordProvider();

            // Radar data and motion data each get their own combiner and download calculator. The
            // primary type 1 matches the radar combiner.
            return new RadarAdvectionLayerBuilder<DefaultRadarAdvectionRenderer>(pangeaConfig)
                    .addResultCombiner(createRadarCombiner()).
                            addResultCombiner(createMotionCombiner(coordProvider)).
                            setRadarDownloadCalculator(new BucketedTileDownloadCalculator(RADAR_OFFSET, RADAR_LODS)).
                            setMotionDownloadCalculator(new RadarMotionTileDownloadCalculator(2)).
                            setRenderer(new DefaultRadarAdvectionRenderer(coordProvider, defaultShader,
                                    advectionShader, palette))
                            .setPrimaryProductType(1);
        }
        catch (IOException e) {
            throw new InitializationException("Failed to load default shader for precip layer", e);
        }
    }


    @Deprecated
    private static TileResultCombiner createRadarCombiner() {
        // Product 1 is required and product 2 is optional. Product 1 is also the primary and
        // replacement type.
        return new TileResultCombinerBuilder()
                .setDataCombiner(new RadarDataCombiner())
                .setPrimaryProductType(1)
                .setReplacementType(1)
                .addRequiredProducts(1)
                .addOptionalProducts(2)
                .build();
    }

    @Deprecated
    private static TileResultCombiner createMotionCombiner(PangeaCoordProvider coordProvider) {
        // The U and V products are both required, and U is the primary and replacement type.
        return new TileResultCombinerBuilder()
                .setDataCombiner(new MotionDataCombiner(coordProvider))
                .setPrimaryProductType(RadarMotionTile.U_TYPE)
                .setReplacementType(RadarMotionTile.U_TYPE)
                .addRequiredProducts(RadarMotionTile.U_TYPE, RadarMotionTile.V_TYPE)
                .build();
    }

    /**
     * Both files are read before the ShaderSource is built. The first IOException stops the load
     * and reaches the caller.
     */
    private static ShaderSource loadShaderSource(
            Context context, int vertexRsc, int fragRsc) throws IOException {

        String vertex = IoUtils.loadRawFile(context, vertexRsc);
        String fragment = IoUtils.loadRawFile(context, fragRsc);

        return new ShaderSource(vertex, fragment);
    }


    /**
     * Builds a raster layer with the simple shader pair and no palette. An IOException while
     * reading the shaders becomes an InitializationException.
     */
    public static TileLayerBuilder<TileRenderer, RasterRenderer> rasterLayer(
            Context context, PangeaConfig pangeaConfig) throws InitializationException {

        try {
            String vertexShaderSource = IoUtils.loadRawFile(context, R.raw.simple_vert);
            String fragmentShaderSource = IoUtils.loadRawFile(context, R.raw.simple_frag);

            return new TileLayerBuilder<TileRenderer, RasterRenderer>(pangeaConfig).
                    setTileDownloadCalculator(new CurrentZoomTileDownloadCalculator(2, 1)).
                    setRenderer(new RasterRenderer(pangeaConfig.getCoordProvider(),
                            new ShaderSource(vertexShaderSource, fragmentShaderSource))).
                    setPrimaryProductType(1);
        } catch (IOException e) {
            throw new InitializationException("Failed to load default shader for raster layer", e);
        }
    }

    /**
     * Creates a builder for creating a simple windstream layer, using the default shader and
     * image assets for the windstream layer.
     *
     * @param context        The system context used to load the textures and other resources
     *                       associated with the rendering.
     * @param pangeaConfig   The config object containing base information used for all layers.
     * @param particleConfig The type of particle system configuration file to apply to the default
     *                       windstream particle system shaders.
     * @return The builder for creating this layer.
     *
     * @throws InitializationException Thrown when a resource cannot be loaded.
     * @see #windstreamLayer(Context, PangeaConfig, ParticleConfig, TemperatureUnit)
     */
    public static ParticleLayerBuilder<ParticleSystemRenderer> windstreamLayer(Context context,
                                                                              PangeaConfig pangeaConfig, ParticleConfig particleConfig) throws InitializationException {
        // A null temperature unit turns off coloring by temperature.
        return windstreamLayer(context, pangeaConfig, particleConfig, null);
    }

    /**
     * Creates a builder for creating a simple windstream layer, using the default shader and
     * image assets for the windstream layer.
     *
     * @param context         The system context used to load the textures and other resources
     *                        associated with the rendering.
     * @param pangeaConfig    The config object containing base information used for all layers.
     * @param particleConfig  The type of particle system configuration file to apply to the default
     *                        windstream particle system shaders.
     * @param temperatureUnit The unit to present temperature values in, enabling coloring based on
     *                        temperature, or {@code null} to disable coloring by temperature.
     * @return The builder for creating this layer.
     * @throws InitializationException Thrown when a resource cannot be loaded.
     * @see #windstreamLayer(Context, PangeaConfig, ParticleConfig, TemperatureUnit, SpeedUnit)
     */
    public static ParticleLayerBuilder<ParticleSystemRenderer> windstreamLayer(
            Context context,
            PangeaConfig pangeaConfig,
            ParticleConfig particleConfig,
            @Nullable TemperatureUnit temperatureUnit) throws InitializationException {

        // Speed defaults to meters per second.
        return windstreamLayer(context, pangeaConfig, particleConfig, temperatureUnit, SpeedUnit.METERS_PER_SECOND);
    }

    /**
     * Creates a builder for creating a simple windstream layer, using the default shader and
     * image assets for the windstream layer.
     *
     * @param context         The system context used to load the textures and other resources
     *                        associated with the rendering.
     * @param pangeaConfig    The config object containing base information used for all layers.
     * @param particleConfig  The type of particle system configuration file to apply to the default
     *                        windstream particle system shaders.
     * @param temperatureUnit The unit to present temperature values in, enabling coloring based on
     *                        temperature, or {@code null} to disable coloring by temperature.
     * @param speedUnit       The speed unit used by the SDK and shaders to define speed.
     * @return The builder for creating this layer.
     * @throws InitializationException Thrown when a resource cannot be loaded.
     */
    public static ParticleLayerBuilder<ParticleSystemRenderer> windstreamLayer(
            Context context,
            PangeaConfig pangeaConfig,
            ParticleConfig particleConfig,
            @Nullable TemperatureUnit temperatureUnit,
            final SpeedUnit speedUnit)
            throws InitializationException {

        String configFile;

        // Any value other than SPRITE, including null, gets the lines configuration.
        if (particleConfig == ParticleConfig.SPRITE) {
            configFile = ParticleConfigBuilder.builderForWindstreamSprites(context).build();
        }
        else {
            configFile = ParticleConfigBuilder.builderForWindstreamLines(context).build();
        }

        ParticleSystemRenderer renderer = new ParticleSystemRenderer(configFile);
        // The palette is always loaded. The sprite bitmap is loaded only for the SPRITE
        // configuration.
        renderer.setPalette(loadBitmap(context, R.drawable.windstream_palette));

        if (particleConfig == ParticleConfig.SPRITE) {
            renderer.setSprite(loadBitmap(context, R.drawable.windstream_sprite));
        }

        // The primary product type 8 must match the one in createWindstreamCombiner.
        return new ParticleLayerBuilder<ParticleSystemRenderer>(pangeaConfig).
                setTileDownloadCalculator(
                        new BucketedTileDownloadCalculator(0, Collections.singletonList(2))).
                setPastValidTimeFilterer(
                        new PastIntervalValidTimeFilterer(0L,
                                IdentityValidTimeFilterer.getInstance())).
                setFutureValidTimeFilterer(
                        new SystemTimeValidTimesFilterer(2,
                                IdentityValidTimeFilterer.getInstance())).
                setRenderer(renderer).
                addResultCombiner(createWindstreamCombiner(temperatureUnit, speedUnit)).
                setPrimaryProductType(8);
    }


    private static TileResultCombiner createWindstreamCombiner(
            @Nullable TemperatureUnit temperatureUnit,final SpeedUnit speedUnit) {

        // Products 8 and 9 are always required. Product 10 is added only when temperature coloring
        // is on.
        TileResultCombinerBuilder builder = new TileResultCombinerBuilder()
                .addRequiredProducts(8, 9)
                .setPrimaryProductType(8)
                .setReplacementType(5);

        // Example: for meters per second, 100 mph becomes about 44.7.
        final float maxSpeed = (float)speedUnit.convert(WINDSTREAM_MAX_SPEED_MPH, SpeedUnit.MILES_PER_HOUR);
        if (temperatureUnit != null) {
            // Example: for degrees Celsius, the range 210 to 310 K becomes about -63.15 to 36.85.
            final float minValue = (float)temperatureUnit.convert(WINDSTREAM_MIN_TEMP_KELVIN,
                    TemperatureUnit.KELVIN);
            final float maxValue = (float)temperatureUnit.convert(WINDSTREAM_MAX_TEMP_KELVIN,
                    TemperatureUnit.KELVIN);

            // This value stands in for missing temperature data. For Celsius, 260 K is about
            // -13.15.
            final float replacement = (float)temperatureUnit.convert(WINDSTREAM_DEFAULT_TEMP_KELVIN,
                    TemperatureUnit.KELVIN);

            builder.setDataCombiner(new ParticleSpeedTempDirectionDataCombiner(
                                    maxSpeed,
                                    minValue,
                                    maxValue,
                                    replacement
                ))
                .addOptionalProducts(10);
        }
        else {
            builder.setDataCombiner(new ParticleSpeedDirectionDataCombiner(maxSpeed));
        }

        return builder.build();
    }


    private static Bitmap loadBitmap(Context context, int rscId) throws InitializationException {
        // decodeResource returns null rather than throwing when the resource cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), rscId);
        if (bitmap != null) {
            return bitmap;
        }

        String name;

        // The resource name is only used in the error message. If it cannot be found, the failure
        // is logged and "unknown" is used, so the InitializationException is still thrown.
        try {
            name = context.getResources().getResourceName(rscId);
        }
        catch (Resources.NotFoundException e) {
            LogUtil.e(TAG, "Unable to get resource name", e);
            name = "unknown";
        }

        throw new InitializationException("Unable to load bitmap from " + name);
    }

}
