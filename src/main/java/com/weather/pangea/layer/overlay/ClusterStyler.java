package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.cluster.Cluster;
import com.weather.pangea.model.feature.PointFeature;
import com.weather.pangea.model.overlay.Overlay;

/**
 * Gives the overlay a cluster of features is drawn with.
 */
public interface ClusterStyler {

    Overlay styleCluster(Cluster<PointFeature> cluster);
}
