/*
 * Lists the device location, when valid and user-enabled, followed by the saved locations. shown
 * holds the models and names the labels, in the same order. A tap picks a location in
 * BSActiveLocationManager and a long press deletes a saved one. The Add button looks up the typed
 * text on a background thread and posts the result back to the main thread, where a found place is
 * saved and the list rebuilt.
 */
package com.sybemex.forecastsdk.ui.locations;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.core.BaseActivity;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The user's locations: the device location and the saved ones. Tapping one makes it the active
 * and selected location and closes the screen with RESULT_OK; a long press deletes a saved one;
 * a place name typed in is looked up with the system geocoder and saved.
 */
public class BSLocationsActivity extends BaseActivity {
    /**
     * shown and names stay in step, so a list position indexes both.
     */
    private final List<BSLocationModel> shown = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bs_locations);
        status = findViewById(R.id.bs_locations_status);
        ListView list = findViewById(R.id.bs_locations_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> choose(shown.get(position)));
        // Returning false leaves the long press unhandled, so the device location is not deleted
        // here.
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            BSLocationModel location = shown.get(position);
            if (location.isDeviceLocation()) {
                return false;
            }
            BSFavLocManager.getInstance().deleteLocation(location.getUuid());
            refresh();
            return true;
        });
        EditText query = findViewById(R.id.bs_locations_query);
        Button add = findViewById(R.id.bs_locations_add);
        add.setOnClickListener(v -> search(query.getText().toString().trim()));
        refresh();
    }

    /**
     * Rebuilds both lists from the managers each time, so it shows the adds and deletes made
     * through them.
     */
    void refresh() {
        shown.clear();
        names.clear();
        BSLocationModel device = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        if (device != null) {
            shown.add(device);
        }
        shown.addAll(BSFavLocManager.getInstance().getLocations());
        for (BSLocationModel location : shown) {
            names.add(location.getNickName());
        }
        adapter.notifyDataSetChanged();
        status.setText(shown.isEmpty() ? getString(R.string.bs_locations_empty) : "");
    }

    private void choose(BSLocationModel location) {
        // Sets both the active and the selected location to the same place before returning
        // RESULT_OK.
        BSActiveLocationManager.getInstance().setActiveLocation(location);
        BSActiveLocationManager.getInstance().setSelectedLocation(location);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void search(String text) {
        if (text.isEmpty()) {
            return;
        }
        // With no geocoder service on the device no lookup can run, so the not-found text is shown
        // at once.
        if (!Geocoder.isPresent()) {
            status.setText(R.string.bs_locations_not_found);
            return;
        }
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        Handler main = new Handler(Looper.getMainLooper());
        // getFromLocationName blocks while it looks up the name, so it runs off the main thread;
        // the widgets are touched only through the main Handler.
        new Thread(() -> {
            List<Address> found;
            try {
                // Asks for at most one match; any exception counts as no match.
                found = geocoder.getFromLocationName(text, 1);
            } catch (Exception e) {
                found = null;
            }
            Address address = found == null || found.isEmpty() ? null : found.get(0);
            main.post(() -> added(text, address));
        }, "BSLocationsSearch").start();
    }

    private void added(String text, Address address) {
        // The answer can come after the screen has begun closing; then nothing is saved.
        if (isFinishing()) {
            return;
        }
        if (address == null || !address.hasLatitude() || !address.hasLongitude()) {
            status.setText(R.string.bs_locations_not_found);
            return;
        }
        // Names the place by its locality when the geocoder gives one, else by the trimmed text
        // the user typed.
        String name = address.getLocality() != null ? address.getLocality() : text;
        // A null uuid makes the model pick a fresh random one; the time zone starts unknown.
        BSFavLocManager.getInstance().addLocation(new BSLocationModel(null, name, address.getLatitude(), address.getLongitude(), null));
        refresh();
    }
}
