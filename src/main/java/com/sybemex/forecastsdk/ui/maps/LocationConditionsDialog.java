/*
 * Shows a pinned place's title, an optional weather line and a list of entries, each of which
 * supplies its own label and acts when tapped. Entries travel in the fragment arguments as a
 * Serializable list, so they survive the dialog being recreated. Listeners added through
 * addStateListener are held only by this instance. LocationDetailsEntry either saves the place and
 * tells the listeners, or makes the place active and opens its forecast; AlertEntry opens the
 * alert text in a second dialog.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.forecast.BSForecastActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the map knows about a pinned place: its current weather, its alerts, and the actions
 * "More Conditions" (the place's forecast) and "Save location" (for a temporary pin).
 */
public class LocationConditionsDialog extends DialogFragment {
    /**
     * Action codes read by LocationDetailsEntry.run; any value other than ACTION_SAVE takes the
     * details path.
     */
    public static final int ACTION_SAVE = 0;
    public static final int ACTION_DETAILS = 1;

    public interface StateListener {
        /** The dialog changed the locations (a place was saved). */
        void onStateChanged();
    }

    /**
     * Serializable so a list of entries fits in the arguments Bundle; the subclasses shown hold
     * only strings and numbers.
     */
    public abstract static class Entry implements Serializable {
        abstract String label();

        abstract void run(LocationConditionsDialog dialog);
    }

    public static class LocationDetailsEntry extends Entry {
        /**
         * Plain values instead of a BSLocationModel, so the entry can be serialized; run builds
         * the model from them.
         */
        final String title;
        final String uuid;
        final String name;
        final double latitude;
        final double longitude;
        final int action;

        public LocationDetailsEntry(String title, String uuid, String name, double latitude, double longitude, int action) {
            this.title = title;
            this.uuid = uuid;
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.action = action;
        }

        @Override
        String label() {
            return title;
        }

        /**
         * Saving adds the place to the favourites under a new uuid and selects it; details make
         * the place the active location and open its forecast.
         */
        @Override
        void run(LocationConditionsDialog dialog) {
            if (action == ACTION_SAVE) {
                BSLocationModel saved = new BSLocationModel(null, name, latitude, longitude, null);
                BSFavLocManager.getInstance().addLocation(saved);
                BSActiveLocationManager.getInstance().setSelectedLocation(saved);
                dialog.notifyStateChanged();
            } else {
                // Prefers the saved favourite with this uuid, which may already carry a time zone;
                // an unsaved pin is rebuilt from the entry's values with the same uuid.
                BSLocationModel location = BSFavLocManager.getInstance().getLocationForId(uuid);
                BSLocationModel active = location != null ? location : new BSLocationModel(uuid, name, latitude, longitude, null);
                BSActiveLocationManager.getInstance().setActiveLocation(active);
                Intent intent = new Intent(dialog.requireContext(), BSForecastActivity.class);
                intent.putExtra("moduleType", BSForecastActivity.AllowedModuleType.FORECAST_ONLY);
                dialog.startActivity(intent);
            }
            // Closes even when the host's state has already been saved, where a plain dismiss
            // would throw.
            dialog.dismissAllowingStateLoss();
        }
    }

    public static class AlertEntry extends Entry {
        final String type;
        final String startExpires;
        final String text;

        public AlertEntry(String type, String startExpires, String text) {
            this.type = type;
            this.startExpires = startExpires;
            this.text = text;
        }

        @Override
        String label() {
            // Two lines when a time text is given, the type above it; otherwise the type alone.
            return startExpires == null ? type : type + "\n" + startExpires;
        }

        @Override
        void run(LocationConditionsDialog dialog) {
            // Opens on top of this dialog, which stays open behind it.
            new AlertDialog.Builder(dialog.requireContext()).setTitle(type).setMessage(text)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /**
     * Not kept in the arguments, so a recreated dialog starts with no listeners until they are
     * added again.
     */
    private final List<StateListener> stateListeners = new ArrayList<>();

    public static LocationConditionsDialog newInstance(String title, String currentWeather, ArrayList<Entry> entries) {
        LocationConditionsDialog dialog = new LocationConditionsDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("currentWeather", currentWeather);
        args.putSerializable("entries", entries);
        dialog.setArguments(args);
        return dialog;
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    void notifyStateChanged() {
        // Loops over a copy, so a listener that adds a listener during the call does not break the
        // loop.
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.onStateChanged();
        }
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Unchecked cast of what newInstance stored, an ArrayList of Entry; missing entries give
        // an empty list.
        List<Entry> entries = (List<Entry>) args.getSerializable("entries");
        if (entries == null) {
            entries = new ArrayList<>();
        }
        List<String> labels = new ArrayList<>();
        for (Entry entry : entries) {
            labels.add(entry.label());
        }
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        String weather = args.getString("currentWeather");
        if (weather != null) {
            TextView weatherView = new TextView(requireContext());
            weatherView.setText(weather);
            // 16dp in pixels: at density 2.0 this is 32 px at the sides and 16 px at the top and
            // bottom.
            int pad = (int) (16 * getResources().getDisplayMetrics().density);
            weatherView.setPadding(pad, pad / 2, pad, pad / 2);
            content.addView(weatherView);
        }
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, labels));
        // An effectively final copy for the lambda, since entries may have been reassigned above.
        List<Entry> finalEntries = entries;
        // Labels were built in entry order, so the tapped position picks the matching entry.
        list.setOnItemClickListener((parent, view, position, id) -> finalEntries.get(position).run(this));
        content.addView(list);
        return new AlertDialog.Builder(requireContext()).setTitle(args.getString("title")).setView(content)
                .setNegativeButton(android.R.string.cancel, null).create();
    }
}
