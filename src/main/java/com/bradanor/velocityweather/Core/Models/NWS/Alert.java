package com.bradanor.velocityweather.Core.Models.NWS;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A weather alert for a place. validEnd is the text of its UTC end time
 * ("yyyy-MM-dd'T'HH:mm:ss'Z'"), or null when it has none.
 */
public class Alert {
    public String type;
    public String validEnd;
    public String text;

    /**
     * Reads {"alerts":[{"type":..,"valid_end":..,"text":..}]}; entries without a type are skipped.
     */
    public static List<Alert> parseList(JSONObject root) {
        List<Alert> alerts = new ArrayList<>();
        JSONArray array = root.optJSONArray("alerts");
        if (array == null) {
            return alerts;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null || o.optString("type", "").isEmpty()) {
                continue;
            }
            Alert alert = new Alert();
            alert.type = o.optString("type");
            alert.validEnd = o.isNull("valid_end") ? null : o.optString("valid_end", null);
            alert.text = o.optString("text", "");
            alerts.add(alert);
        }
        return alerts;
    }
}
