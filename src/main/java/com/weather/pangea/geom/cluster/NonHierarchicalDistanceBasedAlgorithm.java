package com.weather.pangea.geom.cluster;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.PointFeature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Clusters each zoom level on its own. Features are taken in order; a feature not yet in a cluster
 * starts one at its position and takes in every feature within the clustering distance (a square
 * of that half-width in screen pixels) that is not already nearer to the start of another
 * cluster. Distances are measured in web-mercator pixels for the map tile size.
 */
public class NonHierarchicalDistanceBasedAlgorithm implements ClusterAlgorithm {

    private static final double MAX_LATITUDE = 85.05112877980659;

    private final int clusteringDistance;
    private final int mapTileSize;

    /**
     * @param clusteringDistance in screen pixels
     * @param mapTileSize the pixel size of one map tile, which sets the pixel size of the world
     */
    public NonHierarchicalDistanceBasedAlgorithm(int clusteringDistance, int mapTileSize) {
        Preconditions.checkArgument(clusteringDistance > 0, "clusteringDistance must be greater than zero");
        Preconditions.checkArgument(mapTileSize > 0, "mapTileSize must be greater than zero");
        this.clusteringDistance = clusteringDistance;
        this.mapTileSize = mapTileSize;
    }

    @Override
    public Collection<Cluster<PointFeature>> getClusters(Collection<PointFeature> features, int zoom) {
        double worldSize = mapTileSize * Math.pow(2, zoom);
        List<PointFeature> ordered = new ArrayList<>(features);
        Map<PointFeature, double[]> points = new IdentityHashMap<>();
        // Features are indexed in square cells as wide as the distance, so a search looks at the
        // 3 x 3 cells around a feature only.
        Map<Long, List<PointFeature>> cells = new HashMap<>();
        for (PointFeature feature : ordered) {
            double[] point = project(feature.getPosition(), worldSize);
            points.put(feature, point);
            cells.computeIfAbsent(cellKey(cell(point[0]), cell(point[1])), key -> new ArrayList<>()).add(feature);
        }

        Map<PointFeature, List<PointFeature>> members = new IdentityHashMap<>();
        Map<PointFeature, PointFeature> seedOf = new IdentityHashMap<>();
        Map<PointFeature, Double> distanceToSeed = new IdentityHashMap<>();
        List<PointFeature> seeds = new ArrayList<>();
        for (PointFeature seed : ordered) {
            if (seedOf.containsKey(seed)) {
                continue;
            }
            seeds.add(seed);
            List<PointFeature> clusterItems = new ArrayList<>();
            members.put(seed, clusterItems);
            double[] center = points.get(seed);
            long cellX = cell(center[0]);
            long cellY = cell(center[1]);
            for (long dx = -1; dx <= 1; dx++) {
                for (long dy = -1; dy <= 1; dy++) {
                    List<PointFeature> candidates = cells.get(cellKey(cellX + dx, cellY + dy));
                    if (candidates == null) {
                        continue;
                    }
                    for (PointFeature candidate : candidates) {
                        double[] point = points.get(candidate);
                        if (Math.abs(point[0] - center[0]) > clusteringDistance
                                || Math.abs(point[1] - center[1]) > clusteringDistance) {
                            continue;
                        }
                        double distance = squaredDistance(point, center);
                        PointFeature currentSeed = seedOf.get(candidate);
                        if (currentSeed != null) {
                            if (distanceToSeed.get(candidate) <= distance) {
                                continue;
                            }
                            // Nearer to this seed: moved out of its earlier cluster.
                            members.get(currentSeed).remove(candidate);
                        }
                        seedOf.put(candidate, seed);
                        distanceToSeed.put(candidate, distance);
                        clusterItems.add(candidate);
                    }
                }
            }
        }

        List<Cluster<PointFeature>> clusters = new ArrayList<>(seeds.size());
        for (PointFeature seed : seeds) {
            List<PointFeature> clusterItems = members.get(seed);
            if (!clusterItems.isEmpty()) {
                clusters.add(new Cluster<>(seed.getPosition(), clusterItems));
            }
        }
        return clusters;
    }

    private long cell(double coordinate) {
        return (long) Math.floor(coordinate / clusteringDistance);
    }

    private static long cellKey(long x, long y) {
        return (x << 32) ^ (y & 0xffffffffL);
    }

    private static double squaredDistance(double[] a, double[] b) {
        double dx = a[0] - b[0];
        double dy = a[1] - b[1];
        return dx * dx + dy * dy;
    }

    /**
     * @return the web-mercator pixel position, x east from longitude -180 and y south from the
     *     northern limit
     */
    private static double[] project(LatLng position, double worldSize) {
        double x = (position.getLongitude() + 180.0) / 360.0 * worldSize;
        double latitude = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, position.getLatitude())));
        double y = (1.0 - Math.log(Math.tan(latitude) + 1.0 / Math.cos(latitude)) / Math.PI) / 2.0 * worldSize;
        return new double[] {x, y};
    }
}
