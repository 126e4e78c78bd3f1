/*
 * An immutable pressure value that holds both millibars and psi. Both are fixed once at creation
 * by converting from whichever unit the factory receives. Equality and hashing use only millibars,
 * so two values built from psi amounts that convert to the same millibars are equal.
 */
package com.weather.pangea.util.measurements;

import javax.annotation.Nullable;

@Deprecated
public class Pressure {

    private final double millibars;

    private final double psi;

    /**
     * Private, so only the two factories build instances, and they keep both fields consistent
     * with one another.
     */
    private Pressure(double millibars, double psi) {
        this.millibars = millibars;
        this.psi = psi;
    }

    @Deprecated
    public static Pressure fromMillibars(double millibars) {
        double psi = Millibar.toPsi(millibars);
        return new Pressure(millibars, psi);
    }

    @Deprecated
    public static Pressure fromPsi(double psi) {
        double millibars = Psi.toMillibars(psi);
        return new Pressure(millibars, psi);
    }

    @Deprecated
    public double getMillibars() {
        return millibars;
    }

    @Deprecated
    public double getPsi() {
        return psi;
    }

    @Override
    @Deprecated
    public int hashCode() {
        // Folds the millibars bits high-into-low, then combines that fold with itself times 31.
        // Equal millibars give equal hashes.
        long temp = Double.doubleToLongBits(millibars);
        int result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    @Deprecated
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Pressure pressure = (Pressure) o;

        // Double.compare matches the bit-based hash: NaN equals NaN, while 0.0 and -0.0 differ.
        return Double.compare(pressure.millibars, millibars) == 0;
    }

    @Override
    @Deprecated
    public String toString() {
        return "Pressure{" +
                "millibars=" + millibars +
                ", psi=" + psi +
                '}';
    }
}
