package com.weather.pangea.util.measurements;

/**
 * Units of temperature.
 */
public enum TemperatureUnit {
    KELVIN(1.0, 0.0),
    CELSIUS(1.0, 273.15),
    FAHRENHEIT(5.0 / 9.0, 459.67 * 5.0 / 9.0);

    /**
     * kelvin = value * scale + offset
     */
    private final double scale;
    private final double offset;

    TemperatureUnit(double scale, double offset) {
        this.scale = scale;
        this.offset = offset;
    }

    /**
     * @return the temperature given in the other unit, in this unit
     */
    public double convert(double value, TemperatureUnit from) {
        double kelvin = value * from.scale + from.offset;
        return (kelvin - offset) / scale;
    }
}
