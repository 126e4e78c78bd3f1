package com.sybemex.forecastsdk.models;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes location lists as JSON text, the form BSFavLocManager keeps in its preferences.
 * Entries that can't be read are skipped.
 */
public final class LocationStore {
    private LocationStore() {}

    public static String write(List<BSLocationModel> locations) {
        JSONArray array = new JSONArray();
        for (BSLocationModel location : locations) {
            try {
                array.put(location.toJson());
            } catch (JSONException ignored) {
                // a non-finite coordinate can't be written; the entry is dropped
            }
        }
        return array.toString();
    }

    public static List<BSLocationModel> read(String json) {
        List<BSLocationModel> locations = new ArrayList<>();
        if (json == null) {
            return locations;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    locations.add(BSLocationModel.fromJson(array.getJSONObject(i)));
                }
            }
        } catch (JSONException ignored) {
            // unreadable text gives an empty list
        }
        return locations;
    }
}
