/*
 * Holds what a touch lookup found: either an overlay or a vector feature, plus the layer that owns
 * it. The two static factories are the only way to build one, and each sets exactly one of overlay
 * and vector, so callers tell the kind apart by which getter is non-null. Equality and hashing
 * cover all three fields.
 */
package com.weather.pangea.map;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.overlay.Overlay;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class TouchedFeatureResult {
  private final Overlay overlay;
  private final Feature vector;
  private final Layer owningLayer;

  public static TouchedFeatureResult forOverlay(Overlay overlay, Layer owningLayer) {
    Preconditions.checkNotNull(overlay, "overlay cannot be null");

    return new TouchedFeatureResult(overlay, null, owningLayer);
  }

  public static TouchedFeatureResult forVector(Feature vector, Layer owningLayer) {
    Preconditions.checkNotNull(vector, "vector cannot be null");

    return new TouchedFeatureResult(null, vector, owningLayer);
  }

  /**
   * owningLayer is required here, so both factories reject a null layer as well as a null overlay
   * or vector.
   */
  private TouchedFeatureResult(@Nullable Overlay overlay, @Nullable Feature vector, Layer owningLayer) {
    this.overlay = overlay;
    this.vector = vector;
    this.owningLayer = Preconditions.checkNotNull(owningLayer, "owningLayer cannot be null");
  }

  @CheckForNull
  public Overlay getOverlay() {
    return overlay;
  }

  @CheckForNull
  public Feature getVector() {
    return vector;
  }

  public Layer getOwningLayer() {
    return owningLayer;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    TouchedFeatureResult that = (TouchedFeatureResult) o;

    // Null-safe comparison: two null overlays count as equal, while one null and one non-null
    // differ; the vector is compared the same way.
    if (overlay != null ? !overlay.equals(that.overlay) : that.overlay != null) {
      return false;
    }
    if (vector != null ? !vector.equals(that.vector) : that.vector != null) {
      return false;
    }
    return owningLayer.equals(that.owningLayer);

  }

  @Override
  public int hashCode() {
    int result = overlay != null ? overlay.hashCode() : 0;
    // Each field is folded in with a multiplier of 31, and a null field contributes 0.
    result = 31 * result + (vector != null ? vector.hashCode() : 0);
    result = 31 * result + owningLayer.hashCode();
    return result;
  }

  @Override
  public String toString() {
    // Prints only the owning layer's id rather than the whole layer.
    return "TouchedFeatureResult{" +
        "overlay=" + overlay +
        ", vector=" + vector +
        ", owningLayer=" + owningLayer.getId() +
        '}';
  }
}
