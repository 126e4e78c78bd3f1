/*
 * Turns forecast JSON into a list of days, each holding an optional daytime and nighttime period.
 * parseList walks the days array and passes each period object to Forecast.parse, which passes its
 * temperature and precipitation objects to Value.parse. A missing or unreadable part becomes null
 * instead of failing the whole list. Values keep their source number and units and convert only
 * when read.
 */
package com.bradanor.velocityweather.Core.Models.Forecasts;

import com.bradanor.velocityweather.Core.Units;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * One day of a forecast: its daytime and its nighttime period, either of which may be missing.
 * Read from {"days":[{"day":{..},"night":{..}}]}, where a period is
 * {"valid_end":"2026-12-17T18:00:00-06:00","weather_code":"rain","weather_text":"Rain",
 * "temperature":{"value":45,"units":"F"},"precip_probability":{"value":60,"units":"%"}}.
 */
public class DailyForecast {
    public Forecast daytimeForecast;
    public Forecast nighttimeForecast;

    /**
     * A measured or forecast number with the units it came in.
     */
    public static class Value {
        private final double sourceValue;
        private final Units sourceUnits;

        public Value(double sourceValue, Units sourceUnits) {
            this.sourceValue = sourceValue;
            this.sourceUnits = sourceUnits;
        }

        public double getSourceValue() {
            return sourceValue;
        }

        /**
         * The value in the wanted units (or in fallback units when none are wanted). Only
         * temperatures convert; anything else comes back as given.
         */
        public double getValue(Units wanted, Units fallback) {
            // Example: 45 in FAHRENHEIT asked for CELSIUS gives (45 - 32) * 5 / 9 = 7.22, and 10
            // in CELSIUS asked for FAHRENHEIT gives 10 * 9 / 5 + 32 = 50. When the units are null,
            // the same, or PERCENT, the number comes back unchanged.
            Units target = wanted != null ? wanted : fallback;
            if (target == Units.CELSIUS && sourceUnits == Units.FAHRENHEIT) {
                return (sourceValue - 32) * 5 / 9;
            }
            if (target == Units.FAHRENHEIT && sourceUnits == Units.CELSIUS) {
                return sourceValue * 9 / 5 + 32;
            }
            return sourceValue;
        }

        static Value parse(JSONObject o) {
            // optDouble gives NaN for a value that isn't a number, so a value that is present but
            // unreadable is dropped like a missing one.
            if (o == null || !o.has("value") || Double.isNaN(o.optDouble("value"))) {
                return null;
            }
            // An unknown or absent units symbol leaves sourceUnits null, so getValue returns this
            // number unconverted.
            return new Value(o.optDouble("value"), Units.fromSymbol(o.optString("units", null)));
        }
    }

    /**
     * One period (daytime or night) of a day.
     */
    public static class Forecast {
        public OffsetDateTime validEndExt;
        public String weatherCodeValue;
        public String weatherCodeText;
        public Value temperature;
        public Value precipitationProbability;

        static Forecast parse(JSONObject o) {
            if (o == null) {
                return null;
            }
            Forecast f = new Forecast();
            // A missing or unparseable end time becomes null instead of throwing;
            // OffsetDateTime.parse needs an offset like the one in the class example.
            String end = o.optString("valid_end", "");
            try {
                f.validEndExt = end.isEmpty() ? null : OffsetDateTime.parse(end);
            } catch (DateTimeParseException e) {
                f.validEndExt = null;
            }
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves the field null.
            f.weatherCodeValue = o.isNull("weather_code") ? null : o.optString("weather_code", null);
            f.weatherCodeText = o.isNull("weather_text") ? null : o.optString("weather_text", null);
            f.temperature = Value.parse(o.optJSONObject("temperature"));
            f.precipitationProbability = Value.parse(o.optJSONObject("precip_probability"));
            return f;
        }
    }

    public static List<DailyForecast> parseList(JSONObject root) {
        List<DailyForecast> days = new ArrayList<>();
        JSONArray array = root.optJSONArray("days");
        if (array == null) {
            return days;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Entries that aren't objects are skipped, so the list can be shorter than the array;
            // a day with neither period is still added.
            if (o == null) {
                continue;
            }
            DailyForecast day = new DailyForecast();
            day.daytimeForecast = Forecast.parse(o.optJSONObject("day"));
            day.nighttimeForecast = Forecast.parse(o.optJSONObject("night"));
            days.add(day);
        }
        return days;
    }
}
