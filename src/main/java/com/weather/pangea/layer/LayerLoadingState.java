package com.weather.pangea.layer;

/**
 * Whether a layer is still loading the data for what it shows.
 */
public enum LayerLoadingState {
    LOADING,
    LOADED
}
