package com.weather.pangea.util.measurements;

/**
 * Conversions from millibars (hectopascals).
 */
public final class Millibar {

    static final double MILLIBARS_PER_PSI = 68.94757293168361;

    private Millibar() {
        // static conversions only
    }

    public static double toPsi(double millibars) {
        return millibars / MILLIBARS_PER_PSI;
    }
}
