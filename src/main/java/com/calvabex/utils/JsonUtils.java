package com.calvabex.utils;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * JSON helpers.
 */
public class JsonUtils {

    private JsonUtils() {
    }

    /**
     * The array's values as text, in order; JSON null becomes "null". A null array gives an empty
     * list.
     */
    public static ArrayList<String> readFromJsonArray(JSONArray jsonArray) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            list.add(jsonArray.optString(i));
        }
        return list;
    }
}
