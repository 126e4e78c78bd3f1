package com.weather.pangea.layer;

/**
 * Which cached tiles a cache trim removes.
 */
public enum CleanupPolicy {
    /** Every cached tile. */
    REMOVE_ALL,
    /** Tiles at any level of detail other than the current one. */
    REMOVE_NON_CURRENT_LOD,
    /** Tiles whose time is not among the times still shown. */
    REMOVE_NON_VISIBLE_TIMES,
    /** Tiles outside the visible area. */
    REMOVE_OFFSCREEN
}
