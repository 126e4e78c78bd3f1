package com.weather.pangea.geom.cluster;

import com.weather.pangea.model.feature.PointFeature;

import java.util.Collection;

/**
 * Groups point features that lie close together on screen at a zoom level.
 */
public interface ClusterAlgorithm {

    /**
     * @return clusters holding every feature exactly once; a feature with no close neighbour is
     *     a cluster of its own
     */
    Collection<Cluster<PointFeature>> getClusters(Collection<PointFeature> features, int zoom);
}
