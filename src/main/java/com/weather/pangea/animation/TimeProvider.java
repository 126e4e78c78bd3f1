package com.weather.pangea.animation;

/**
 * The source of the device's current time; classes take one so their clock can be replaced.
 */
public class TimeProvider {

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
