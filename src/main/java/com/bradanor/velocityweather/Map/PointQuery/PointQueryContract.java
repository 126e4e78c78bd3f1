package com.bradanor.velocityweather.Map.PointQuery;

/**
 * The answer of a layer asked for its value at one point.
 */
public final class PointQueryContract {
    private PointQueryContract() {}

    public interface Callback {
        void onDataNotAvailable();
    }
}
