package com.weather.pangea.map.ui;

/**
 * The settings of a map's UI controls, implemented by each map backend.
 */
public interface PangeaUiSettings {
}
