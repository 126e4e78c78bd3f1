package com.weather.pangea.util.measurements;

/**
 * Units of speed.
 */
public enum SpeedUnit {
    METERS_PER_SECOND(1.0),
    KILOMETERS_PER_HOUR(1000.0 / 3600.0),
    MILES_PER_HOUR(1609.344 / 3600.0);

    private final double metersPerSecond;

    SpeedUnit(double metersPerSecond) {
        this.metersPerSecond = metersPerSecond;
    }

    /**
     * @return the speed given in the other unit, in this unit
     */
    public double convert(double value, SpeedUnit from) {
        return value * from.metersPerSecond / metersPerSecond;
    }
}
