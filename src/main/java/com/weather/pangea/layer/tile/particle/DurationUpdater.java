/*
 * Writes the Duration and Fade elements of the particle configuration from a particle lifetime and
 * fade-in and fade-out times, all held in milliseconds. The lifetime is written in seconds. Fades
 * are written as fractions of the lifetime on a 0 to 1 scale, and fading is enabled only when the
 * lifetime and at least one fade are positive.
 */
package com.weather.pangea.layer.tile.particle;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Contains all of the attributes in the "Duration" and "Fade" sections of the
 * Particle config.
 */
class DurationUpdater {
    /**
     * A double divisor, so millisecond values convert to seconds with fractions kept: 3000 becomes
     * 3.0 and 1500 becomes 1.5.
     */
    private static final double MILLISECONDS_IN_SECOND = 1000.0;

    private static final long DEFAULT_DURATION = 3000;
    private static final String XML_TAG = "Duration";
    private static final String FADE_TAG = "Fade";

    private long duration = DEFAULT_DURATION;
    private long fadeInDuration = 300;
    private long fadeOutDuration = 300;

    /**
     * Adds XML elements/attributes to the provided XML serializer based on the
     * current object values.
     * @param serializer XML serializer
     * @throws IOException if there is an IO error
     */
    void addToXml(XmlSerializer serializer) throws IOException {
        serializer.startTag(ParticleConfigBuilder.NAMESPACE, XML_TAG);
        // A zero or negative lifetime disables the element, but its maxDuration value is still
        // written.
        final boolean durationEnabled = duration > 0;
        ParticleConfigBuilder.addEnabledAttribute(serializer, durationEnabled);
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "maxDuration",
                String.valueOf(duration / MILLISECONDS_IN_SECOND));
        serializer.endTag(ParticleConfigBuilder.NAMESPACE, XML_TAG);

        serializer.startTag(ParticleConfigBuilder.NAMESPACE, FADE_TAG);
        final boolean fadeEnabled = durationEnabled && (fadeInDuration > 0 || fadeOutDuration > 0);
        ParticleConfigBuilder.addEnabledAttribute(serializer, fadeEnabled);
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "fade-in-from", "0.0");
        // Fade-in ends at its share of the lifetime, and fade-out starts that same share before
        // the end. With the defaults, 300 / 3000 gives fade-in-to 0.1 and fade-out-from 0.9. A
        // fade of 4000 is capped at 1.0.
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "fade-in-to", fadeInDuration > 0 ? String.valueOf(getFadePercentage(fadeInDuration)) : "0.0");
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "fade-out-from", fadeOutDuration > 0 ? String.valueOf(1.0 - getFadePercentage(fadeOutDuration)) : "1.0");
        serializer.attribute(ParticleConfigBuilder.NAMESPACE, "fade-out-to", "1.0");
        serializer.endTag(ParticleConfigBuilder.NAMESPACE, FADE_TAG);
    }

    void setDuration(long duration) {
        this.duration = duration;
    }

    void setFadeInDuration(long fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    void setFadeOutDuration(long fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
    }

    /**
     * Caps the ratio at 1.0 so that a fade never covers more than the whole lifetime. With a zero
     * lifetime, a positive fade divides to infinity, and the cap turns that into 1.0.
     */
    private double getFadePercentage(double fadeDuration) {
        return Math.min(1.0, fadeDuration / duration);
    }
}
