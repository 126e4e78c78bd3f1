/*
 * Writes the Temperature and Color elements of the particle configuration from a single
 * color-source setting. Temperature is enabled only for the COLOR_CHANNEL source, whose XML value
 * is temperature. Color is always enabled and carries the source along with fixed color and weight
 * values.
 */
package com.weather.pangea.layer.tile.particle;

import com.weather.pangea.internal.Preconditions;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Contains all of the attributes in the "Temperature" and "Color" sections
 * of the Particle config.
 */
class ColorUpdater {
    private static final String TEMPERATURE_TAG = "Temperature";
    private static final String COLOR_TAG = "Color";
    private static final String MIN_COLOR = "0.0";
    private static final String MAX_COLOR = "1.0";

    /**
     * Defaults to NONE, which the enum documents as white particles.
     */
    private ParticleColorSource source = ParticleColorSource.NONE;

    /**
     * Adds XML elements/attributes to the provided XML serializer based on the
     * current object values.
     * @param serializer XML serializer
     * @throws IOException if there is an IO error
     */
    void addToXml(XmlSerializer serializer) throws IOException {
        serializer.startTag(ParticleConfigBuilder.NAMESPACE, TEMPERATURE_TAG);
        ParticleConfigBuilder.addEnabledAttribute(serializer, isTemperatureRequired());
        serializer.endTag(ParticleConfigBuilder.NAMESPACE, TEMPERATURE_TAG);

        serializer.startTag(ParticleConfigBuilder.NAMESPACE, COLOR_TAG);
        ParticleConfigBuilder.addEnabledAttribute(serializer, true);
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "source", source.getXmlValue());
        // The base color is always full white with full alpha. The red, green and blue weights are
        // zero and the alpha weight is one, whatever the source.
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "color-r", MAX_COLOR);
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "color-g", MAX_COLOR);
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "color-b", MAX_COLOR);
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "color-a", MAX_COLOR);
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "weight-r", MIN_COLOR);
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "weight-g", MIN_COLOR);
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "weight-b", MIN_COLOR);
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "weight-a", MAX_COLOR);
        serializer.endTag(ParticleConfigBuilder.NAMESPACE, COLOR_TAG);
    }

    void setSource(ParticleColorSource source) {
        this.source = Preconditions.checkNotNull(source, "colorSource cannot be null");
    }

    /**
     * Also sets the enabled flag of the Temperature element written in addToXml.
     */
    boolean isTemperatureRequired() {
        return source == ParticleColorSource.COLOR_CHANNEL;
    }
}
