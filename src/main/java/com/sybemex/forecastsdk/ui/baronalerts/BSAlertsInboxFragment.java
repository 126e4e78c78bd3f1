/*
 * Builds one list of alerts across the device location and the saved locations. Each onResume
 * calls load, which clears the list and asks BaronForecast for each location's alerts. Every
 * answer is stored in its location's slot, and show rebuilds the whole list from those slots, so
 * rows follow the location order. A serial number drops answers from an older load, and a shared
 * countdown sets the final status once the last answer is in.
 */
package com.sybemex.forecastsdk.ui.baronalerts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The alerts in force for the device location and the saved locations, fetched when the screen
 * resumes; tapping one shows its text. Arguments: "inboxOnly" 1 hides the way to the locations
 * list, "allowDone" 1 shows a Done button that closes the screen.
 */
public class BSAlertsInboxFragment extends Fragment {
    /**
     * titles and alerts run in step: the row at position i shows titles[i] and opens alerts[i].
     */
    private final List<String> titles = new ArrayList<>();
    private final List<Alert> alerts = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView status;
    /**
     * Raised by each load; callbacks that captured an older value are ignored.
     */
    private int requestSerial = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bs_alerts_inbox, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        status = view.findViewById(R.id.bs_alerts_status);
        ListView list = view.findViewById(R.id.bs_alerts_list);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles);
        list.setAdapter(adapter);
        // Looks up the alert at the title's position, which matches because show fills both lists
        // together.
        list.setOnItemClickListener((parent, row, position, id) -> new AlertDialog.Builder(requireContext())
                .setTitle(alerts.get(position).type).setMessage(alerts.get(position).text)
                .setPositiveButton(android.R.string.ok, null).show());
        Button locations = view.findViewById(R.id.bs_alerts_locations);
        locations.setVisibility(args.getInt("inboxOnly", 0) == 1 ? View.GONE : View.VISIBLE);
        locations.setOnClickListener(v -> startActivity(new Intent(requireContext(), BSLocationsActivity.class)));
        Button done = view.findViewById(R.id.bs_alerts_done);
        done.setVisibility(args.getInt("allowDone", 0) == 1 ? View.VISIBLE : View.GONE);
        done.setOnClickListener(v -> requireActivity().finish());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        // The device location, when valid and enabled, is put first, ahead of the saved locations.
        List<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();
        BSLocationModel device = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        if (device != null) {
            locations.add(0, device);
        }
        titles.clear();
        alerts.clear();
        adapter.notifyDataSetChanged();
        if (locations.isEmpty()) {
            status.setText(R.string.bs_alerts_no_locations);
            return;
        }
        status.setText(R.string.bs_forecast_loading);
        // Answers can arrive after the user has left and come back; the captured serial lets an
        // answer from an earlier resume be thrown away.
        int serial = ++requestSerial;
        // A one-element array so the lambdas can share a count: three locations start at 3, and
        // the status is set when the third answer brings it to 0.
        int[] pending = {locations.size()};
        // Filled with nulls so set(index, ...) works in any answer order; a null slot means that
        // location has not answered yet.
        List<List<Alert>> byLocation = new ArrayList<>();
        for (int i = 0; i < locations.size(); i++) {
            byLocation.add(null);
        }
        for (int i = 0; i < locations.size(); i++) {
            int index = i;
            BaronForecast.getInstance().fetchAlerts(locations.get(i), (found, error) -> {
                // A null view means the layout was destroyed, so its widgets are not updated.
                if (serial != requestSerial || getView() == null) {
                    return;
                }
                byLocation.set(index, found);
                show(locations, byLocation);
                // Only current answers with a live view reach this point; stale ones returned
                // above and do not count down.
                if (--pending[0] == 0) {
                    status.setText(alerts.isEmpty() ? getString(R.string.bs_alerts_none) : "");
                }
            });
        }
    }

    /**
     * Lists the alerts in the order of the locations, whatever order the answers came in.
     */
    private void show(List<BSLocationModel> locations, List<List<Alert>> byLocation) {
        titles.clear();
        alerts.clear();
        for (int i = 0; i < locations.size(); i++) {
            // Skips locations still pending, and any that answered with a null list.
            if (byLocation.get(i) == null) {
                continue;
            }
            for (Alert alert : byLocation.get(i)) {
                alerts.add(alert);
                // The row reads as the alert type, a dash and the place, such as "Flood Warning —
                // Home".
                titles.add(alert.type + " \u2014 " + locations.get(i).getNickName());
            }
        }
        adapter.notifyDataSetChanged();
    }
}
