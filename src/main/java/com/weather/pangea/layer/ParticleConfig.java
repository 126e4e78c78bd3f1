package com.weather.pangea.layer;

import com.weather.pangea.R;

/**
 * This enum defines the particle system configurations that are provided for use with the
 * particle system renderer.
 */
public enum ParticleConfig {
    /**
     * Each constant carries the raw resource id of its configuration file. Callers read it through
     * getResourceId.
     */
    LINES(R.raw.windstream_lines),
    SPRITE(R.raw.windstream_sprites);

    private final int resourceId;

    private ParticleConfig(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
