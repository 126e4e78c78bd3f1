/*
 * Holds particle-generation settings and pushes them into a particle system, whether they are set
 * before or after the system is attached. Each setter validates and stores its value, then applies
 * it at once if a system is present; setParticleSystem replays each stored value that has been set
 * onto the new system. Durations arrive in milliseconds and are converted to seconds, and fades
 * are expressed as fractions of the system's max duration, so the fades are recomputed whenever
 * the duration changes. Clipping is enabled only for bounds other than the whole world.
 */
package com.weather.pangea.render.tile;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.Nullable;

/**
 * Configures the generation parameters of a particle system.
 */
class ParticleGenerator {

    /**
     * Divisor turning milliseconds into the seconds the particle system takes, e.g. 2500 ms
     * becomes 2.5.
     */
    private static final float MILLIS_IN_SECOND = 1000f;
    /**
     * Caps the end fraction of the fade-in, and is the end fraction passed for the fade-out.
     */
    private static final float MAX_DURATION_PERCENT = 0.99f;

    @Nullable private MapGraphics.ParticleSystem particleSystem;

    private float durationScale = 1.0f;
    @Nullable private Long duration;
    @Nullable private Integer emissionRate;
    @Nullable private Integer maxNumberOfParticles;
    /**
     * Null until set; a fade is applied only once its value exists.
     */
    @Nullable private Long fadeInDuration, fadeOutDuration;
    private LatLngBounds clipBounds = LatLngBounds.WORLD;

    void setParticleSystem(@Nullable MapGraphics.ParticleSystem particleSystem) {
        this.particleSystem = particleSystem;

        if (particleSystem != null) {
            if (duration != null) {
                // Set before updateFadeInOut, which reads the system's max duration to turn fade
                // times into fractions.
                particleSystem.setMaxDuration(duration / MILLIS_IN_SECOND);
            }

            if (emissionRate != null) {
                particleSystem.setEmissionRate(emissionRate);
            }

            if (maxNumberOfParticles != null) {
                particleSystem.setMaxParticleCount(maxNumberOfParticles);
            }

            updateFadeInOut();

            particleSystem.setDurationScale(durationScale);
            updateClipBounds();
        }
    }

    void setDuration(long millis) {
        Preconditions.checkArgument(millis > 0, "duration most be greater than 0");
        duration = millis;

        if (particleSystem != null) {
            particleSystem.setMaxDuration(millis / MILLIS_IN_SECOND);
            // Fade fractions depend on the max duration, so they are recomputed here; e.g. a 1000
            // ms fade-in is 0.5 of a 2000 ms duration but 0.25 of 4000 ms.
            updateFadeInOut();
        }
    }

    void setEmissionRate(int emissionRate) {
        Preconditions.checkArgument(emissionRate >= 0, "emissionRate cannot be negative");
        this.emissionRate = emissionRate;

        if (particleSystem != null) {
            particleSystem.setEmissionRate(emissionRate);
        }
    }

    void setMaxNumberOfParticles(int maxNumberOfParticles) {
        Preconditions.checkArgument(maxNumberOfParticles >= 0, "maxNumberOfParticles cannot be negative");
        this.maxNumberOfParticles = maxNumberOfParticles;

        if (particleSystem != null) {
            particleSystem.setMaxParticleCount(maxNumberOfParticles);
        }
    }

    void setFadeInDuration(long fadeInDuration) {
        Preconditions.checkArgument(fadeInDuration >= 0, "fadeInDuration cannot be negative");
        this.fadeInDuration = fadeInDuration;

        if (particleSystem != null) {
            // Fade-in runs from 0 to its share of the max duration, capped at 0.99; e.g. 3000 ms
            // over a 2 s duration gives 1.5, cut to 0.99.
            particleSystem.setFadeIn(0f, calculatePercentage(fadeInDuration, MAX_DURATION_PERCENT));
        }
    }

    void setFadeOutDuration(long fadeOutDuration) {
        Preconditions.checkArgument(fadeOutDuration >= 0, "fadeOutDuration cannot be negative");
        this.fadeOutDuration = fadeOutDuration;

        if (particleSystem != null) {
            // Fade-out starts at 1 minus its share (capped at 1) and ends at 0.99; e.g. 500 ms
            // over a 2 s duration starts at 0.75.
            particleSystem.setFadeOut(1f - calculatePercentage(fadeOutDuration, 1f), MAX_DURATION_PERCENT);
        }
    }

    void setDurationScale(float durationScale) {
        this.durationScale = durationScale;

        if (particleSystem != null) {
            particleSystem.setDurationScale(durationScale);
        }
    }

    void setClipBounds(LatLngBounds bounds) {
        this.clipBounds = Preconditions.checkNotNull(bounds, "bounds cannot be null");
        updateClipBounds();
    }

    private void updateClipBounds() {
        if (particleSystem != null) {
            // Edges go west, north, east, south: south-west longitude, north-east latitude,
            // north-east longitude, south-west latitude.
            particleSystem.setClipRegion(
                    (float) clipBounds.getSouthWest().getLongitude(),
                    (float) clipBounds.getNorthEast().getLatitude(),
                    (float) clipBounds.getNorthEast().getLongitude(),
                    (float) clipBounds.getSouthWest().getLatitude()
            );
            // Clipping stays off for whole-world bounds, so the default bounds clip nothing.
            particleSystem.enableClipping(!clipBounds.equals(LatLngBounds.WORLD));
        }
    }

    private void updateFadeInOut() {
        // Called only when particleSystem is non-null; calculatePercentage dereferences it.
        if (fadeInDuration != null) {
            particleSystem.setFadeIn(0f, calculatePercentage(fadeInDuration, MAX_DURATION_PERCENT));
        }

        if (fadeOutDuration != null) {
            particleSystem.setFadeOut(1f - calculatePercentage(fadeOutDuration, 1f), MAX_DURATION_PERCENT);
        }
    }

    /**
     * Converts millis to seconds, divides by the system's max duration and caps the result; e.g.
     * 1500 ms with a 3 s max duration gives 0.5.
     */
    private float calculatePercentage(long millis, float maxAllowedPercent) {
        final float seconds = millis / MILLIS_IN_SECOND;
        final float percent = seconds / particleSystem.getMaxDuration();
        return Math.min(percent, maxAllowedPercent);
    }
}
