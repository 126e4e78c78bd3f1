/*
 * Shows the user's favourite stations as a list of logo and name items, followed by whatever
 * placeholder entry with whiz id -1 the caller includes as the "add station" button. setData
 * replaces the list, bindings choose between a station item and the add button by that id, and
 * taps go back to the owner through MyStationsAdapterCallback. The item layout can be swapped with
 * setLayoutResId.
 */
package com.calvabex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvabex.mflib_common.R;
import com.calvabex.stations.Station;

import java.util.ArrayList;

/**
 * The "My stations" strip of My Home: the user's favourite stations, and at the end the
 * placeholder station (whiz id -1) that is the "add station" button. A tap starts a station or
 * asks to add one, through the callback.
 */
public class MyStationsAdapter extends RecyclerView.Adapter<MyStationsAdapter.ViewHolder> {

    public interface MyStationsAdapterCallback {
        void onStartStation(Station station);

        void onAddStationButtonClicked();
    }

    private final MyStationsAdapterCallback mCallback;
    private final ArrayList<Station> mStations = new ArrayList<>();
    private int mLayoutResId = R.layout.my_home_station_item;

    public MyStationsAdapter(MyStationsAdapterCallback callback) {
        mCallback = callback;
    }

    /**
     * Copies the given list, a null list leaving it empty; it does not notify the adapter, so the
     * caller must refresh it for the change to show.
     */
    public void setData(ArrayList<Station> stations) {
        mStations.clear();
        if (stations != null) {
            mStations.addAll(stations);
        }
    }

    /**
     * Affects only view holders created after the call; rows already created keep their old
     * layout.
     */
    public void setLayoutResId(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Station station = mStations.get(position);
        // The entry with whiz id -1 is drawn as the add button with a fixed label and icon, and
        // its tap asks the owner to add a station instead of starting one.
        if (station.getWhizId() == -1) {
            holder.name.setText(R.string.add_station);
            holder.logo.setImageResource(android.R.drawable.ic_input_add);
            holder.itemView.setOnClickListener(v -> mCallback.onAddStationButtonClicked());
        } else {
            // The display name is preferred, falling back to the station name when it is null;
            // Glide loads the station icon into the logo view.
            holder.name.setText(station.getDisplayName() != null ? station.getDisplayName() : station.getStationName());
            Glide.with(holder.logo.getContext()).load(station.getIconUrl()).into(holder.logo);
            holder.itemView.setOnClickListener(v -> mCallback.onStartStation(station));
        }
    }

    @Override
    public int getItemCount() {
        return mStations.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.ivStationLogo);
            name = itemView.findViewById(R.id.tvStationName);
        }
    }
}
