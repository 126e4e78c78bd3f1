package com.weather.pangea.layer.tile.particle;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Contains all of the attributes in the "EmissionRate" section of the
 * Particle config.
 */
class EmissionRate {
    private static final float DEFAULT_RATE = 0.5f;
    private static final String XML_TAG = "EmissionRate";

    private double rate = DEFAULT_RATE;

    /**
     * Adds XML elements/attributes to the provided XML serializer based on the
     * current object values.
     * @param serializer XML serializer
     * @throws IOException if there is an IO error
     */
    void addToXml(XmlSerializer serializer) throws IOException {
        serializer.startTag(ParticleConfigBuilder.NAMESPACE, XML_TAG);
        // Written multiplied by 1000; the default 0.5 becomes "500.0".
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "value", String.valueOf(rate * 1000));
        serializer.endTag(ParticleConfigBuilder.NAMESPACE, XML_TAG);
    }

    void setRate(double rate) {
        this.rate = rate;
    }
}
