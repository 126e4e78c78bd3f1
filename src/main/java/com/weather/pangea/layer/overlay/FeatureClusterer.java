package com.weather.pangea.layer.overlay;

import android.os.Handler;

import com.weather.pangea.geom.cluster.Cluster;
import com.weather.pangea.geom.cluster.ClusterAlgorithm;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.feature.PointFeature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import javax.annotation.Nullable;

/**
 * Clusters a layer's features in the background at the map's zoom. Point features that fall in
 * a cluster of two or more become that cluster; the rest, and every feature that is not a point,
 * stay unclustered. The result reaches the listener on the handler's thread; a result overtaken
 * by a newer request is dropped.
 */
class FeatureClusterer {

    /**
     * Told when clustering is done.
     */
    interface ClusterCompleteListener {
        void onClusterComplete(Collection<Feature> unclustered, Collection<Cluster<PointFeature>> clusters);
    }

    private final ClusterAlgorithm algorithm;
    private final ExecutorService executor;
    private final Handler handler;
    @Nullable
    private volatile ClusterCompleteListener listener;
    private List<Feature> features = new ArrayList<>();
    private int zoom = -1;
    private int clusteredZoom = -1;
    private int generation;
    private boolean destroyed;

    FeatureClusterer(ClusterAlgorithm algorithm, ExecutorService executor, Handler handler) {
        this.algorithm = Preconditions.checkNotNull(algorithm, "algorithm cannot be null");
        this.executor = Preconditions.checkNotNull(executor, "executor cannot be null");
        this.handler = Preconditions.checkNotNull(handler, "handler cannot be null");
    }

    void setListener(@Nullable ClusterCompleteListener listener) {
        this.listener = listener;
    }

    synchronized void setZoom(int zoom) {
        this.zoom = zoom;
    }

    /**
     * Clusters the features at the current zoom; nothing happens before a zoom is set.
     */
    synchronized void cluster(List<Feature> newFeatures) {
        features = new ArrayList<>(newFeatures);
        startClustering();
    }

    /**
     * Clusters the last features again if the zoom changed since they were clustered.
     */
    synchronized void clusterIfZoomStale() {
        if (zoom != clusteredZoom) {
            startClustering();
        }
    }

    synchronized void destroy() {
        destroyed = true;
        listener = null;
        executor.shutdownNow();
    }

    private void startClustering() {
        if (destroyed || zoom < 0) {
            return;
        }
        final int job = ++generation;
        final int jobZoom = zoom;
        final List<Feature> jobFeatures = features;
        clusteredZoom = jobZoom;
        try {
            executor.execute(() -> {
                final Collection<Feature> unclustered = new ArrayList<>();
                final Collection<Cluster<PointFeature>> clusters = new ArrayList<>();
                split(jobFeatures, jobZoom, unclustered, clusters);
                handler.post(() -> deliver(job, unclustered, clusters));
            });
        } catch (RejectedExecutionException e) {
            // Destroyed meanwhile; nothing to deliver.
        }
    }

    private void split(List<Feature> jobFeatures, int jobZoom, Collection<Feature> unclustered,
                       Collection<Cluster<PointFeature>> clusters) {
        List<PointFeature> points = new ArrayList<>();
        for (Feature feature : jobFeatures) {
            if (feature instanceof PointFeature) {
                points.add((PointFeature) feature);
            } else {
                unclustered.add(feature);
            }
        }
        for (Cluster<PointFeature> cluster : algorithm.getClusters(points, jobZoom)) {
            if (cluster.getSize() > 1) {
                clusters.add(cluster);
            } else {
                unclustered.addAll(cluster.getItems());
            }
        }
    }

    private void deliver(int job, Collection<Feature> unclustered, Collection<Cluster<PointFeature>> clusters) {
        ClusterCompleteListener currentListener;
        synchronized (this) {
            if (job != generation || destroyed) {
                return;
            }
            currentListener = listener;
        }
        if (currentListener != null) {
            currentListener.onClusterComplete(unclustered, clusters);
        }
    }
}
