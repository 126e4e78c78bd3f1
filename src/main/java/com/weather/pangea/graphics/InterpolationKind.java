package com.weather.pangea.graphics;

/**
 * How values between samples are read.
 */
public enum InterpolationKind {
    NEAREST,
    LINEAR
}
