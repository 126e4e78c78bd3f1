package com.bradanor.velocityweather.Core.Models;

/**
 * One time step of a map product that a layer shows, as WeatherMapbox's product-instances
 * listener receives it. No layer of this build reports any, so it carries no data yet.
 */
public class ProductInstance {
}
