package com.weather.pangea.util.measurements;

/**
 * Conversions from pounds per square inch.
 */
public final class Psi {

    private Psi() {
        // static conversions only
    }

    public static double toMillibars(double psi) {
        return psi * Millibar.MILLIBARS_PER_PSI;
    }
}
