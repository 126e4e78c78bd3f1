package com.bradanor.velocityweather.Mapbox;

/**
 * The three stacks of weather layers on the map: filled data (radar, temperature) under the
 * roads and labels, line data (fronts, outlines) under the top style layer, and point data
 * (symbols) above the lines.
 */
public enum MapboxLayerType {
    FilledData,
    LineData,
    PointData
}
