package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.model.feature.Feature;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * A layer whose drawn vector features can be found at a point, e.g. for a touch.
 */
public interface VectorFinder {

    /**
     * @return the top-most feature drawn at the point, or null
     */
    @CheckForNull
    Feature findVectorTouchedAt(LatLng point);

    List<Feature> findVectorsAt(LatLng point);
}
