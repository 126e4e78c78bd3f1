/*
 * Builds one list of stations, favourites first, and shows their names in a multiple-choice
 * ListView whose rows match mStations index for index. The first favorites rows start checked. A
 * tap flips a row's check, and onItemClick passes that new state to StationsModel. Without a
 * StationsModel the list stays empty and the empty view shows.
 */
package com.calvabex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.calvabex.mflib_common.R;
import com.calvabex.stations.Station;
import com.calvabex.stations.StationsModel;

import java.util.ArrayList;

/**
 * Lets the user choose "My stations": the favourite stations first, then the other stations of
 * the stations section; a tap adds a station to the favourites or takes it off. With
 * favoritesOnly only the favourites are listed.
 */
public class DiscoverStationsFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private static final String ARG_FAVORITES_ONLY = "favoritesOnly";

    /**
     * Kept in the same order as the adapter's names, so a row position indexes the station
     * directly.
     */
    private final ArrayList<Station> mStations = new ArrayList<>();
    private ListView mList;

    public static DiscoverStationsFragment newInstance(boolean favoritesOnly) {
        DiscoverStationsFragment fragment = new DiscoverStationsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FAVORITES_ONLY, favoritesOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discover_stations_fragment, container, false);
        mList = view.findViewById(android.R.id.list);
        // In this mode the ListView flips the row's checked state before onItemClick runs, so
        // isItemChecked returns the new choice.
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setOnItemClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(v -> dismissAllowingStateLoss());

        StationsModel model = StationsModel.getInstance();
        int favorites = 0;
        if (model != null) {
            mStations.addAll(model.getFavoriteStationsList());
            // Counted before the other stations are appended, so rows 0 to favorites - 1 are the
            // ones checked below.
            favorites = mStations.size();
            Bundle args = getArguments();
            // Missing arguments mean the full list.
            if (args == null || !args.getBoolean(ARG_FAVORITES_ONLY)) {
                ArrayList<Station> others = model.getStationsList(null, null);
                if (others != null) {
                    mStations.addAll(others);
                }
            }
        }
        ArrayList<String> names = new ArrayList<>();
        for (Station station : mStations) {
            // Falls back to the station name when no display name is set.
            names.add(station.getDisplayName() != null ? station.getDisplayName() : station.getStationName());
        }
        mList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < favorites; i++) {
            mList.setItemChecked(i, true);
        }
        view.findViewById(android.R.id.empty).setVisibility(mStations.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // If the model is gone, a tap changes only the check mark.
        if (StationsModel.getInstance() != null) {
            StationsModel.getInstance().updateUserFavorite(mStations.get(position), mList.isItemChecked(position));
        }
    }
}
