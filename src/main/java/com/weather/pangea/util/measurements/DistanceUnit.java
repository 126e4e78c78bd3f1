package com.weather.pangea.util.measurements;

/**
 * Units of distance, converting between kilometers and miles.
 */
public enum DistanceUnit {
    KILOMETER(1.0),
    MILE(Constants.KILOMETERS_PER_MILE);

    private final double kilometers;

    DistanceUnit(double kilometers) {
        this.kilometers = kilometers;
    }

    /**
     * @return the distance given in this unit, in miles
     */
    public double toMiles(double distance) {
        return distance * kilometers / Constants.KILOMETERS_PER_MILE;
    }

    /**
     * @return the distance given in this unit, in kilometers
     */
    public double toKilometers(double distance) {
        return distance * kilometers;
    }

    private static final class Constants {
        static final double KILOMETERS_PER_MILE = 1.609344;
    }
}
