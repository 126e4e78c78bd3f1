package com.weather.pangea.layer.tile.particle;

import android.content.Context;
import android.util.Xml;

import com.weather.pangea.internal.Preconditions;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;

import javax.annotation.Nullable;

/**
 * Writes the XML configuration of the native particle system: the emission rate, the particle
 * data, the generators, the updaters (duration and fade, color) and the camera view. The two
 * windstream presets differ in how particles are drawn: lines keep past positions as tails,
 * sprites draw single scaled images.
 */
public class ParticleConfigBuilder {

    /**
     * The configuration uses no XML namespace.
     */
    @Nullable
    static final String NAMESPACE = null;

    private static final String ROOT_TAG = "ParticleSystem";
    private static final String UPDATERS_TAG = "Updaters";
    private static final int LINES_PAST_POSITIONS = 8;

    private final EmissionRate emissionRate = new EmissionRate();
    private final Data data = new Data();
    private final Generators generators = new Generators();
    private final DurationUpdater durationUpdater = new DurationUpdater();
    private final ColorUpdater colorUpdater = new ColorUpdater();
    private final CameraView cameraView = new CameraView();

    ParticleConfigBuilder() {
    }

    /**
     * @return a builder for windstream drawn as lines with tails, colored by speed
     */
    public static ParticleConfigBuilder builderForWindstreamLines(Context context) {
        Preconditions.checkNotNull(context, "context cannot be null");
        ParticleConfigBuilder builder = new ParticleConfigBuilder();
        builder.data.setPastPositionCount(LINES_PAST_POSITIONS);
        builder.data.setScaleEnabled(false);
        builder.generators.setPastPositionsEnabled(true);
        builder.colorUpdater.setSource(ParticleColorSource.SPEED);
        return builder;
    }

    /**
     * @return a builder for windstream drawn as sprites, faded over their life
     */
    public static ParticleConfigBuilder builderForWindstreamSprites(Context context) {
        Preconditions.checkNotNull(context, "context cannot be null");
        ParticleConfigBuilder builder = new ParticleConfigBuilder();
        builder.data.setPastPositionCount(0);
        builder.data.setScaleEnabled(true);
        builder.generators.setPastPositionsEnabled(false);
        builder.colorUpdater.setSource(ParticleColorSource.PROGRESS);
        return builder;
    }

    /**
     * @return the configuration document
     */
    public String build() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(NAMESPACE, ROOT_TAG);
            emissionRate.addToXml(serializer);
            data.addToXml(serializer);
            generators.addToXml(serializer);
            serializer.startTag(NAMESPACE, UPDATERS_TAG);
            durationUpdater.addToXml(serializer);
            colorUpdater.addToXml(serializer);
            serializer.endTag(NAMESPACE, UPDATERS_TAG);
            cameraView.addToXml(serializer);
            serializer.endTag(NAMESPACE, ROOT_TAG);
            serializer.endDocument();
        } catch (IOException e) {
            // A StringWriter does not fail, so this is a programming error.
            throw new IllegalStateException("Unable to write the particle configuration", e);
        }
        return writer.toString();
    }

    /**
     * Writes enabled="true" or enabled="false" on the open tag.
     */
    static void addEnabledAttribute(XmlSerializer serializer, boolean enabled) throws IOException {
        serializer.attribute(NAMESPACE, "enabled", String.valueOf(enabled));
    }

    /**
     * Writes an empty tag that only holds the enabled attribute.
     */
    static void addTagWithEnabled(XmlSerializer serializer, String tag, boolean enabled) throws IOException {
        serializer.startTag(NAMESPACE, tag);
        addEnabledAttribute(serializer, enabled);
        serializer.endTag(NAMESPACE, tag);
    }
}
