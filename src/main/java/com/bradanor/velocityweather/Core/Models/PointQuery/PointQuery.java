package com.bradanor.velocityweather.Core.Models.PointQuery;

/**
 * A layer's value at one point, as WeatherMapbox's point-queries callback receives it. No layer
 * of this build answers point queries, so it carries no data yet.
 */
public class PointQuery {
}
