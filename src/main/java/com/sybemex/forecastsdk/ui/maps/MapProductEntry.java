package com.sybemex.forecastsdk.ui.maps;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A weather product the map can show: its server code, the name shown to the user and the
 * configuration (style) the server draws it with.
 */
public class MapProductEntry implements Serializable {
    public final String code;
    public final String displayName;
    public final String config;

    public MapProductEntry(String code, String displayName, String config) {
        this.code = code;
        this.displayName = displayName;
        this.config = config;
    }

    /**
     * Reads {"products":[{"code":..,"name":..,"config":..}]}; entries without a code are skipped.
     */
    public static List<MapProductEntry> parseList(JSONObject root) {
        List<MapProductEntry> products = new ArrayList<>();
        JSONArray array = root.optJSONArray("products");
        if (array == null) {
            return products;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null || o.optString("code", "").isEmpty()) {
                continue;
            }
            products.add(new MapProductEntry(o.optString("code"), o.optString("name", o.optString("code")), o.optString("config", "")));
        }
        return products;
    }
}
