/*
 * Checks that DailyForecast reads a list of days from JSON and converts values between units. The
 * parsing test uses three entries: a day with both periods, an entry with only a night, and a bare
 * string. It checks which fields are filled, which stay null, and that the string entry is
 * skipped. The unit test checks that temperatures convert to the wanted unit or to the fallback,
 * while percentages and unrecognised units come back unchanged.
 */
package com.bradanor.velocityweather.Core.Models.Forecasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.bradanor.velocityweather.Core.Units;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.OffsetDateTime;
import java.util.List;

/**
 * Robolectric supplies working org.json and Android classes in a plain JVM test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DailyForecastTest {

    @Test
    public void daysAreReadWithTheirPeriodsAndMissingPartsStayNull() throws Exception {
        List<DailyForecast> days = DailyForecast.parseList(new JSONObject("{\"days\":["
                + "{\"day\":{\"valid_end\":\"2026-12-17T18:00:00-06:00\",\"weather_code\":\"rain\",\"weather_text\":\"Rain\","
                + "\"temperature\":{\"value\":45,\"units\":\"F\"},\"precip_probability\":{\"value\":60,\"units\":\"%\"}},"
                + "\"night\":{\"valid_end\":\"not a date\",\"weather_code\":\"clear\",\"temperature\":{\"value\":5,\"units\":\"C\"}}},"
                + "{\"night\":{\"weather_code\":null}},"
                + "\"not an object\"]}"));

        // Only the two object entries become days; the string entry adds nothing.
        assertEquals(2, days.size());
        DailyForecast.Forecast day = days.get(0).daytimeForecast;
        assertEquals(OffsetDateTime.parse("2026-12-17T18:00:00-06:00"), day.validEndExt);
        assertEquals("rain", day.weatherCodeValue);
        assertEquals("Rain", day.weatherCodeText);
        assertEquals(45, day.temperature.getSourceValue(), 0);
        assertEquals(60, day.precipitationProbability.getSourceValue(), 0);

        DailyForecast.Forecast night = days.get(0).nighttimeForecast;
        // The night gave no precipitation probability, so that field stays null, unlike the day's
        // 60.
        assertNull("an unreadable end time is dropped", night.validEndExt);
        assertNull(night.precipitationProbability);

        // The second entry has no day object at all, and its night's explicit null weather code
        // reads as null.
        assertNull(days.get(1).daytimeForecast);
        assertNull(days.get(1).nighttimeForecast.weatherCodeValue);
        // JSON without a days array gives an empty list rather than an exception.
        assertEquals(0, DailyForecast.parseList(new JSONObject("{}")).size());
    }

    @Test
    public void temperaturesConvertToTheWantedUnitsAndOtherValuesDoNot() {
        DailyForecast.Value fahrenheit = new DailyForecast.Value(212, Units.FAHRENHEIT);
        // 212 F becomes (212 - 32) * 5 / 9 = 100 C; the first argument is the wanted unit, and the
        // second is used when the first is null.
        assertEquals(100, fahrenheit.getValue(Units.CELSIUS, Units.FAHRENHEIT), 1e-9);
        assertEquals(212, fahrenheit.getValue(Units.FAHRENHEIT, Units.CELSIUS), 1e-9);
        assertEquals("no wanted units: the fallback counts", 100, fahrenheit.getValue(null, Units.CELSIUS), 1e-9);

        DailyForecast.Value celsius = new DailyForecast.Value(-40, Units.CELSIUS);
        // -40 is the same in Celsius and Fahrenheit, so either conversion returns -40.
        assertEquals(-40, celsius.getValue(Units.FAHRENHEIT, Units.FAHRENHEIT), 1e-9);

        DailyForecast.Value percent = new DailyForecast.Value(30, Units.PERCENT);
        // A percentage is returned unchanged even when Celsius is wanted.
        assertEquals(30, percent.getValue(Units.CELSIUS, Units.CELSIUS), 0);
        DailyForecast.Value unknown = new DailyForecast.Value(30, Units.fromSymbol("K"));
        // A value in a unit parsed from a symbol the tests treat as unknown is also left
        // unconverted.
        assertEquals(30, unknown.getValue(Units.CELSIUS, Units.CELSIUS), 0);
    }
}
