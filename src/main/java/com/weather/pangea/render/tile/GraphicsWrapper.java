/*
 * Guards one MapGraphics instance behind a single lock so it can be created from the config's
 * asset manager, used to add or remove layers and build particle systems, and later destroyed.
 * Each call that needs the graphics fails with a state error before initialize runs or after
 * destroy; destroy and clearGlResources simply do nothing in those states.
 */
package com.weather.pangea.render.tile;

import android.content.res.AssetManager;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.graphics.Layer;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.internal.Preconditions;

public class GraphicsWrapper {

  private final Object lock = new Object();

  private MapGraphics mapGraphics;

  void initialize(PangeaConfig config) {
    synchronized (lock) {
      mapGraphics = createGraphics(config.getAssetManager());
    }
  }

  MapGraphics getMapGraphics() {
    synchronized (lock) {
      checkGraphicsInitialized();
      return mapGraphics;
    }
  }

  void destroy() {
    synchronized (lock) {
      if (mapGraphics != null) {
        mapGraphics.destroy();
        mapGraphics = null;
      }
    }
  }

  void clearGlResources() {
    synchronized (lock) {
      if (mapGraphics != null) {
        // Only asks the GL resource system to recover from a lost context; the graphics object
        // itself stays in place and usable.
        mapGraphics.getGlResourceSystem().recoverFromContextLoss();
      }
    }
  }

  void addLayer(Layer layer) {
    synchronized (lock) {
      checkGraphicsInitialized();
      mapGraphics.addLayer(layer);
    }
  }

  void removeLayer(Layer layer) {
    synchronized (lock) {
      checkGraphicsInitialized();
      mapGraphics.removeLayer(layer);
    }
  }

  MapGraphics.ParticleSystem createParticleSystem(String particleSystemXML) {
    synchronized (lock) {
      checkGraphicsInitialized();
      return mapGraphics.createParticleSystemWithXML(particleSystemXML);
    }
  }

  private void checkGraphicsInitialized() {
    Preconditions.checkState(mapGraphics != null,
        "cannot modify layer before initializing graphics or after destroying the graphics");
  }

  /**
   * Package-visible, non-final factory; initialize calls it while holding the lock, so graphics
   * creation goes through this one method.
   */
  MapGraphics createGraphics(AssetManager am) {
    return new MapGraphics(am);
  }

}
