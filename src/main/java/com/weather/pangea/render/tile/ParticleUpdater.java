/*
 * Takes the speed range from the attached particle system as a base and multiplies it by uvScale,
 * so repeated setUvScale calls scale from that base rather than compounding. setUvt loads a UVT
 * bitmap and points the UV and temperature map regions at the same bounds; a null bitmap disables
 * the system instead.
 */
package com.weather.pangea.render.tile;

import android.graphics.Bitmap;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.Nullable;

/**
 * A Utility class for setting the UVT and scale of the particle in the particle system.
 */
class ParticleUpdater {
    private static final float DEFAULT_UV_SCALE = 1.0f;
    @Nullable
    private MapGraphics.ParticleSystem particleSystem;
    /**
     * Base range read when a system is attached; later scaling always starts from these two
     * values.
     */
    private float[] speedRange;
    private float uvScale = DEFAULT_UV_SCALE;

    void setParticleSystem(@Nullable  MapGraphics.ParticleSystem particleSystem){
        this.particleSystem = particleSystem;
        if(particleSystem != null) {
            speedRange = particleSystem.getSpeedRange();
            // Example: a base range of 2 to 10 with uvScale 1.5 becomes 3 to 15; a later
            // setUvScale(0.5) gives 1 to 5 from the same base.
            particleSystem.setSpeedRange(speedRange[0] * uvScale, speedRange[1] * uvScale);
        }
    }

    void setUvt(@Nullable Bitmap uvt, LatLngBounds uvtBounds) {
        // Bounds are required even when uvt is null and only the disable branch runs.
        Preconditions.checkNotNull(uvtBounds, "uvtBounds cannot be null");
        if (particleSystem != null) {
            if(uvt != null) {
                particleSystem.setUvt(uvt);
                // Region arguments are west, south, east, north as float longitude and latitude.
                particleSystem.setUvMapRegion((float)uvtBounds.getSouthWest().getLongitude(), (float)uvtBounds.getSouthWest().getLatitude(), (float)uvtBounds.getNorthEast().getLongitude(), (float)uvtBounds.getNorthEast().getLatitude());
                particleSystem.setTemperatureMapRegion((float)uvtBounds.getSouthWest().getLongitude(), (float)uvtBounds.getSouthWest().getLatitude(), (float)uvtBounds.getNorthEast().getLongitude(), (float)uvtBounds.getNorthEast().getLatitude());
                particleSystem.enable();
            } else {
                particleSystem.disable();
            }
        }
    }

    void setUvScale(float uvScale) {
        Preconditions.checkArgument(uvScale >= 0, "uvScale cannot be negative.");
        this.uvScale = uvScale;
        // With no system attached only the field is stored; setParticleSystem applies it on the
        // next attach.
        if(particleSystem != null){
            particleSystem.setSpeedRange(speedRange[0] * uvScale, speedRange[1] * uvScale);
        }
    }
}
