package com.weather.pangea.map.ui;

/**
 * The corner of the map a UI control is placed in.
 */
public enum ControlPosition {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
