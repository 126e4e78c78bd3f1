/*
 * An immutable speed value that holds both km/h and mph. Both are fixed at creation by converting
 * from the factory's unit with DistanceUnit. The hour is the same in both units, so converting the
 * distance part converts the speed. Equality and hashing use only km/h, and mph is carried as a
 * derived copy.
 */
package com.weather.pangea.util.measurements;

import javax.annotation.Nullable;

@Deprecated
public class Speed {

    private final double kilometersPerHour;

    private final double milesPerHour;

    private Speed(double kilometersPerHour, double milesPerHour) {
        this.kilometersPerHour = kilometersPerHour;
        this.milesPerHour = milesPerHour;
    }

    @Deprecated
    public static Speed fromKilometersPerHour(double kilometersPerHour) {
        // Kilometres covered per hour become miles per hour by converting the distance alone.
        double milesPerHour = DistanceUnit.KILOMETER.toMiles(kilometersPerHour);
        return new Speed(kilometersPerHour, milesPerHour);
    }

    @Deprecated
    public static Speed fromMilesPerHour(double milesPerHour) {
        double kilometersPerHour = DistanceUnit.MILE.toKilometers(milesPerHour);
        return new Speed(kilometersPerHour, milesPerHour);
    }

    @Deprecated
    public double getKilometersPerHour() {
        return kilometersPerHour;
    }

    @Deprecated
    public double getMilesPerHour() {
        return milesPerHour;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Speed speed = (Speed) o;

        // Only km/h is compared; mph is derived from it, and Double.compare treats NaN as equal to
        // NaN.
        return Double.compare(speed.kilometersPerHour, kilometersPerHour) == 0;
    }

    @Override
    public int hashCode() {
        // The km/h bits are folded high-into-low and combined with themselves times 31, so equal
        // km/h values always hash alike, matching equals.
        long temp = Double.doubleToLongBits(kilometersPerHour);
        int result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "Speed{" +
                "kilometersPerHour=" + kilometersPerHour +
                ", milesPerHour=" + milesPerHour +
                '}';
    }
}
