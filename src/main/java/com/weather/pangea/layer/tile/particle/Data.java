/*
 * Writes the Data element of the particle configuration: the particle capacity and which
 * per-particle attributes are stored. Each attribute gets its own tag with an enabled flag. The
 * PastPosition tag, with its count, is added only when a positive count is set.
 */
package com.weather.pangea.layer.tile.particle;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Contains all of the attributes in the "Data" section of the Particle config.
 */
class Data {
    private static final String XML_TAG = "Data";
    private static final String ATTRIBUTES_TAG = "Attributes";
    private static final String PAST_POSITION_TAG = "PastPosition";

    /**
     * Written as the capacity attribute. setMaxParticleCount accepts any int without a check.
     */
    private static final int DEFAULT_MAX_PARTICLE_COUNT = 1500;

    private int maxParticleCount = DEFAULT_MAX_PARTICLE_COUNT;
    /**
     * False by default, unlike the other attribute flags, which start true.
     */
    private boolean scaleEnabled;
    private boolean colorEnabled = true;
    private boolean velocityEnabled = true;
    private boolean temperatureEnabled = true;
    /**
     * Defaults to 8. Zero or a negative count turns past-position tracking off.
     */
    private int pastPositionCount = 8;

    /**
     * Adds XML elements/attributes to the provided XML serializer based on the
     * current object values.
     * @param serializer XML serializer
     * @throws IOException if there is an IO error
     */
    void addToXml(XmlSerializer serializer) throws IOException {
        serializer.startTag(ParticleConfigBuilder.NAMESPACE, XML_TAG);
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "capacity", String.valueOf(maxParticleCount));

        serializer.startTag(ParticleConfigBuilder.NAMESPACE, ATTRIBUTES_TAG);
        ParticleConfigBuilder.addTagWithEnabled(serializer, "Scale", scaleEnabled);
        ParticleConfigBuilder.addTagWithEnabled(serializer, "Color", colorEnabled);
        ParticleConfigBuilder.addTagWithEnabled(serializer, "Velocity", velocityEnabled);
        ParticleConfigBuilder.addTagWithEnabled(serializer, "Temperature", temperatureEnabled);
        // Unlike the attribute tags, PastPosition is never written with enabled false; it is left
        // out entirely. Example: a count of 0 writes no PastPosition tag, while 8 writes one with
        // count 8.
        if (isTrackingPastPositions()) {
            serializer.startTag(ParticleConfigBuilder.NAMESPACE, PAST_POSITION_TAG);
            ParticleConfigBuilder.addEnabledAttribute(serializer, true);
            serializer.attribute(ParticleConfigBuilder.NAMESPACE, "count", String.valueOf(pastPositionCount));
            serializer.endTag(ParticleConfigBuilder.NAMESPACE, PAST_POSITION_TAG);
        }
        serializer.endTag(ParticleConfigBuilder.NAMESPACE, ATTRIBUTES_TAG);
        serializer.endTag(ParticleConfigBuilder.NAMESPACE, XML_TAG);
    }

    void setMaxParticleCount(int maxParticleCount) {
        this.maxParticleCount = maxParticleCount;
    }

    void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    void setColorEnabled(boolean colorEnabled) {
        this.colorEnabled = colorEnabled;
    }

    void setVelocityEnabled(boolean velocityEnabled) {
        this.velocityEnabled = velocityEnabled;
    }

    void setTemperatureEnabled(boolean temperatureEnabled) {
        this.temperatureEnabled = temperatureEnabled;
    }

    void setPastPositionCount(int pastPositionCount) {
        this.pastPositionCount = pastPositionCount;
    }

    boolean isTrackingPastPositions() {
        return pastPositionCount > 0;
    }
}
