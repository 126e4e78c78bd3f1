/*
 * Shows a list of HourlyForecast entries as rows. Each row is inflated from
 * myhome_hourly_forecast_item, and ViewHolder looks up its three views once. onBindViewHolder then
 * fills those views from the entry at the row's position. The constructor stores the caller's list
 * itself, so later changes to it show only after the adapter is notified of them.
 */
package com.calvabex.weather;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvabex.mflib_common.R;
import com.calvabex.model.HourlyForecast;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal hourly forecast of the My Home weather cell: hour, condition icon and
 * temperature of each hour. A tap on an hour is a tap on the cell.
 */
public class HourlyForecastViewAdapter extends RecyclerView.Adapter<HourlyForecastViewAdapter.ViewHolder> {
    private final List<HourlyForecast> mHours;
    private final View.OnClickListener mOnClickListener;

    public HourlyForecastViewAdapter(List<HourlyForecast> hours, View.OnClickListener onClickListener) {
        // A null list becomes an empty one, so getItemCount and binding never meet null.
        mHours = hours == null ? new ArrayList<>() : hours;
        mOnClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myhome_hourly_forecast_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HourlyForecast hour = mHours.get(position);
        holder.tvHour.setText(TextUtils.isEmpty(hour.getHourDisplay()) ? "-" : hour.getHourDisplay());
        // A missing hour or temperature shows a dash; otherwise the temperature gets a degree
        // sign, so "72" is shown as 72°.
        holder.tvTemperature.setText(TextUtils.isEmpty(hour.getTemperature()) ? "-" : hour.getTemperature() + "\u00B0");
        // Glide replaces any earlier load into this ImageView, so a recycled row does not keep the
        // icon of the hour it showed before.
        Glide.with(holder.ivIcon.getContext()).load(hour.getWeatherIconURL()).into(holder.ivIcon);
        // Every row gets the same listener from the cell, so a tap does not tell which hour was
        // chosen.
        holder.itemView.setOnClickListener(mOnClickListener);
    }

    @Override
    public int getItemCount() {
        return mHours.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvHour;
        final ImageView ivIcon;
        final TextView tvTemperature;

        ViewHolder(View view) {
            super(view);
            tvHour = view.findViewById(R.id.tvHour);
            ivIcon = view.findViewById(R.id.ivHourIcon);
            tvTemperature = view.findViewById(R.id.tvHourTemperature);
        }
    }
}
