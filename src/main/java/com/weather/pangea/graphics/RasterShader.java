package com.weather.pangea.graphics;

/**
 * The shader program raster tile layers draw their images with.
 */
public class RasterShader extends Shader {
}
