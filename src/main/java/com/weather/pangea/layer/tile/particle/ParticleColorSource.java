package com.weather.pangea.layer.tile.particle;

/**
 * Possible color source types. Should only be used internally
 * to generate the appropriate XML value.
 */
enum ParticleColorSource {
    /** Sets particle color to white */
    NONE("none"),
    /** Sets particle color based on the value at the particle's position in the frame layer (rgb). */
    COLOR_CHANNEL("temperature"),
    /** Sets particle color based on the particle's progress through the animation */
    PROGRESS("progress"),
    /** Sets particle color based on the particle's speed */
    SPEED("speed");

    /**
     * Written verbatim as the Color source attribute. The "temperature" value of COLOR_CHANNEL is
     * also what turns on the Temperature section in ColorUpdater.
     */
    private final String xmlValue;

    ParticleColorSource(final String xmlValue) {
        this.xmlValue = xmlValue;
    }

    String getXmlValue() {
        return xmlValue;
    }
}
