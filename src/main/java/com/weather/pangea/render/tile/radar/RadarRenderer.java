package com.weather.pangea.render.tile.radar;

import android.graphics.Bitmap;

import com.weather.pangea.render.ShaderSource;
import com.weather.pangea.render.tile.TileRenderer;

/**
 * A tile renderer that colors radar data through a palette image and a radar shader, both of
 * which can be replaced while it runs.
 */
public interface RadarRenderer extends TileRenderer {

    void setPalette(Bitmap palette);

    void setRadarShader(ShaderSource shaderSource);
}
