/*
 * Keeps a generator, styler and updater that exist before any native particle system, and attaches
 * them to the MapGraphics.ParticleSystem made in initialize only when that system reports itself
 * valid. The enabled flag records show and hide requests made at any time, so a hide issued before
 * initialize, or before a recreate, is applied to the new system. destroy detaches all three
 * helpers and clears the system, which makes isInitialized false again so initialize can run anew.
 */
package com.weather.pangea.render.tile;

import android.content.Context;

import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.internal.Preconditions;

/**
 * A wrapper for {@link com.weather.pangea.graphics.MapGraphics.ParticleSystem} that
 * can be disabled, then enabled later if the MapGraphics.ParticleSystem has not been created
 */
class ParticleSystemWrapper {
    private static final String TAG = "ParticleSystemWrapper";
    private final String particleConfigAsset;
    private final ParticleGenerator generator;
    private final ParticleStyler styler;
    private final ParticleUpdater updater;
    private MapGraphics.ParticleSystem particleSystem;
    private final GraphicsWrapper graphics;
    /**
     * Starts true and is kept apart from particleSystem, so it survives destroy and a later
     * initialize.
     */
    private boolean enabled;

    ParticleSystemWrapper(String particleConfigAsset, GraphicsWrapper graphics) {
        generator = new ParticleGenerator();
        styler = new ParticleStyler();
        updater = new ParticleUpdater();
        enabled = true;
        this.particleConfigAsset = Preconditions.checkNotNull(particleConfigAsset, "particleConfigAsset cannot be null");
        this.graphics = Preconditions.checkNotNull(graphics, "graphics cannot be null");
    }

    void initialize(Context context) {
        // An invalid system is still stored, so isInitialized then returns true while
        // isParticleSystemUsable returns false and the helpers stay detached.
        particleSystem = graphics.createParticleSystem(particleConfigAsset);
        if (particleSystem.isValid()) {
            generator.setParticleSystem(particleSystem);
            styler.setContext(context);
            styler.setParticleSystem(particleSystem);
            updater.setParticleSystem(particleSystem);
            // Reapplies a disable that was requested while no system existed.
            if (!enabled) {
                particleSystem.disable();
            }
        } else {
            LogUtil.e(TAG, "Unable to load particle system from %s", particleConfigAsset);
        }
    }

    ParticleGenerator getGenerator() {
        return generator;
    }

    ParticleStyler getStyler() {
        return styler;
    }

    ParticleUpdater getUpdater() {
        return updater;
    }

    boolean isInitialized() {
        return particleSystem != null;
    }

    void destroy() {
        // Only a valid system gets a native destroy; an invalid one is simply dropped below.
        if (isParticleSystemUsable()) {
            particleSystem.destroy();
        }
        generator.setParticleSystem(null);
        styler.setParticleSystem(null);
        updater.setParticleSystem(null);
        particleSystem = null;
    }

    boolean isParticleSystemUsable(){
        return particleSystem != null && particleSystem.isValid();
    }

    /**
     * The flag is set whether or not a system exists yet, and is later read by initialize.
     */
    void enable(){
        if(particleSystem != null){
            particleSystem.enable();
        }
        enabled = true;
    }

    void disable(){
        if(particleSystem != null){
            particleSystem.disable();
        }
        enabled = false;
    }

    boolean isEnabled(){
        return enabled;
    }
}
