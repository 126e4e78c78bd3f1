/*
 * Binds each DailyForecast to a row showing the date, an icon, the high and low, and the day and
 * night text. The adapter keeps its own copy of the days and a time zone, given at construction or
 * through setData. onBindViewHolder reads both, with the temperature units taken from
 * BaronForecast. The helpers temperature and period turn one forecast period into text, giving
 * "---" when the period is missing.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.utils.ImageUtil;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The expanded forecast: one row per day with its date, icon, temperatures and the day's and
 * night's weather and chance of precipitation, in the location's time zone.
 */
class ForecastRecyclerViewAdapter extends RecyclerView.Adapter<ForecastRecyclerViewAdapter.Holder> {
    /**
     * A fixed US locale gives English names whatever the device language, such as "Tuesday, Mar
     * 5".
     */
    private static final DateTimeFormatter TITLE = DateTimeFormatter.ofPattern("EEEE, MMM d", Locale.US);

    /**
     * A private copy of the days, so later changes to the caller's list do not reach the rows.
     */
    private final List<DailyForecast> days = new ArrayList<>();
    private TimeZone timeZone;

    ForecastRecyclerViewAdapter(ArrayList<DailyForecast> days, TimeZone timeZone) {
        this.days.addAll(days);
        this.timeZone = timeZone;
    }

    void setData(List<DailyForecast> days, TimeZone timeZone) {
        this.days.clear();
        this.days.addAll(days);
        this.timeZone = timeZone;
    }

    /**
     * Finds the row's views once per holder instead of on every bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView icon;
        final TextView temps;
        final TextView detail;

        Holder(View row) {
            super(row);
            title = row.findViewById(R.id.bs_expanded_title);
            icon = row.findViewById(R.id.bs_expanded_icon);
            temps = row.findViewById(R.id.bs_expanded_temps);
            detail = row.findViewById(R.id.bs_expanded_detail);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_bs_expanded_forecast, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DailyForecast day = days.get(position);
        // A day may have no daytime period; the night period then supplies the date and icon.
        DailyForecast.Forecast first = day.daytimeForecast != null ? day.daytimeForecast : day.nighttimeForecast;
        // A null zone falls back to the device zone; otherwise the TimeZone's id is turned into a
        // ZoneId.
        ZoneId zone = timeZone == null ? ZoneId.systemDefault() : ZoneId.of(timeZone.getID());
        // The date comes from the period's end in the zone. A night period ends the next morning,
        // so one day is taken off: a night ending at 06:00 on the 6th is titled as the 5th. A
        // daytime period keeps its own day.
        holder.title.setText(first != null && first.validEndExt != null ? first.validEndExt.atZoneSameInstant(zone).minusDays(first == day.daytimeForecast ? 0 : 1).format(TITLE) : "");
        // Passes the first period's weather code, or null, along with whether the daytime period
        // is missing.
        holder.icon.setImageResource(ImageUtil.getSybeMexIcon(first == null ? null : first.weatherCodeValue, day.daytimeForecast == null));
        Units units = BaronForecast.getInstance().getTemperatureUnits();
        // High comes from the day period and Low from the night period; either one can show "---".
        holder.temps.setText(String.format(Locale.US, "High %s / Low %s", temperature(day.daytimeForecast, units), temperature(day.nighttimeForecast, units)));
        holder.detail.setText(String.format(Locale.US, "Day: %s\nNight: %s", period(day.daytimeForecast), period(day.nighttimeForecast)));
    }

    static String temperature(DailyForecast.Forecast forecast, Units units) {
        if (forecast == null || forecast.temperature == null) {
            return "---";
        }
        // The value is rounded to a whole number, so 71.6 shows as "72º".
        return String.format(Locale.US, "%d\u00ba", Math.round(forecast.temperature.getValue(units, units)));
    }

    static String period(DailyForecast.Forecast forecast) {
        if (forecast == null) {
            return "---";
        }
        // With no weather text the result starts empty, so a period with only a probability reads
        // ", 40% chance of precipitation".
        String text = forecast.weatherCodeText != null ? forecast.weatherCodeText : "";
        if (forecast.precipitationProbability != null) {
            // The source value is rounded; 30.4 gives ", 30% chance of precipitation", and %%
            // prints the percent sign.
            text += String.format(Locale.US, ", %d%% chance of precipitation", Math.round(forecast.precipitationProbability.getSourceValue()));
        }
        return text;
    }

    @Override
    public int getItemCount() {
        return days.size();
    }
}
