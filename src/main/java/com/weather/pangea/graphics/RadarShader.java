package com.weather.pangea.graphics;

/**
 * The shader program radar tile layers draw their reflectivity and motion data with.
 */
public class RadarShader extends Shader {
}
