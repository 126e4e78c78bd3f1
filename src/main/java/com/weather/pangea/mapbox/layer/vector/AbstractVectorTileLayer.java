/*
 * Base layer for vector tile layers that answers hit tests by querying its VectorTileRenderer and
 * stamping each returned feature with this layer as its owner. Point lookups return nothing while
 * the layer is hidden, and the single-feature lookup also requires the layer to be clickable.
 */
package com.weather.pangea.mapbox.layer.vector;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.layer.AbstractLayer;
import com.weather.pangea.layer.overlay.FeatureFinder;
import com.weather.pangea.layer.overlay.VectorFinder;
import com.weather.pangea.mapbox.renderer.vector.VectorTileRenderer;
import com.weather.pangea.model.feature.Feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;

class AbstractVectorTileLayer extends AbstractLayer<VectorTileRenderer> implements VectorFinder, FeatureFinder {
  private final boolean clickable;

  protected AbstractVectorTileLayer(String layerId, VectorTileRenderer renderer, boolean clickable) {
    super(layerId, renderer);
    this.clickable = clickable;
  }

  @Override
  @CheckForNull
  public Feature findVectorTouchedAt(LatLng latLng) {
    if (!clickable) {
      return null;
    }
    if (!isVisible()) {
      return null;
    }

    // The renderer may find nothing, in which case null is returned untouched.
    Feature feature = renderer.getVectorTouchedAt(latLng);
    if (feature != null) {
      // Attach the owning layer to the found feature
      feature.setLayer(this);
    }
    return feature;
  }

  @Override
  public List<Feature> findVectorsAt(LatLng latLng) {
    if (!isVisible()) {
      return Collections.emptyList();
    }
    // Features from the renderer are tagged in place and that same list is returned.
    List<Feature> features = renderer.getVectorsAt(latLng);

    for (Feature feature : features) {
      feature.setLayer(this);
    }

    return features;
  }

  /**
   * Unlike the point lookups, this checks neither visibility nor clickable.
   */
  @Override
  public Collection<Feature> findFeaturesAt(LatLngBounds bounds) {
    List<Feature> candidates = renderer.getVectorsAt(bounds);

    Collection<Feature> collidedFeatures = new ArrayList<Feature>(candidates.size());

    for (Feature feature : candidates) {
      // The renderer's candidates for the bounds are filtered by an intersects test; only kept
      // features are tagged, so rejected candidates keep whatever layer they had.
      if (feature.intersects(bounds)) {
        collidedFeatures.add(feature);
        feature.setLayer(this);
      }
    }

    return collidedFeatures;
  }
}
