package com.bradanor.velocityweather.Core;

/**
 * Units of the values in the weather data. Temperatures convert between FAHRENHEIT and CELSIUS;
 * PERCENT values don't convert.
 */
public enum Units {
    FAHRENHEIT,
    CELSIUS,
    PERCENT;

    /**
     * The unit for a data-file symbol such as "F", "C" or "%"; null for an unknown one.
     */
    public static Units fromSymbol(String symbol) {
        if (symbol == null) {
            return null;
        }
        switch (symbol.trim().toUpperCase(java.util.Locale.US)) {
            case "F":
                return FAHRENHEIT;
            case "C":
                return CELSIUS;
            case "%":
                return PERCENT;
        }
        return null;
    }
}
