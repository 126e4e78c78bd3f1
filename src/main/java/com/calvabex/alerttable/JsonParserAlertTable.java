package com.calvabex.alerttable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;

/**
 * Reads the alert table feed (AppConfig.getAlertTableUrl()): {"alerts": [ ... ]} or the bare
 * array. Each alert:
 * {"title": "Storm", "text": "Schools closed", "action": "scheme://section?id=10",
 *  "alert_bg_color": "#D32F2F", "alert_title_color": "#FFFFFF", "text_color": "#000000",
 *  "bg_color": "#FFFFFF", "hide_bar": false}
 * A group adds "group_id", "group_style" (1 list, 2 buttons), "group_bg_color" and its "alerts";
 * an alert of a group takes the group's colours where it names none. Alerts with neither title
 * nor text, and groups without alerts, are left out.
 */
public class JsonParserAlertTable {

    private JsonParserAlertTable() {
    }

    public static ArrayList<AlertTableItem> parseAlertTableData(String json) throws JSONException {
        Object root = new JSONTokener(json).nextValue();
        JSONArray alerts;
        if (root instanceof JSONArray) {
            alerts = (JSONArray) root;
        } else if (root instanceof JSONObject) {
            alerts = ((JSONObject) root).optJSONArray("alerts");
        } else {
            throw new JSONException("alert table feed is neither an object nor an array");
        }
        return parseAlerts(alerts, null);
    }

    private static ArrayList<AlertTableItem> parseAlerts(JSONArray alerts, AlertTableItem group) throws JSONException {
        ArrayList<AlertTableItem> items = new ArrayList<>();
        if (alerts == null) {
            return items;
        }
        for (int i = 0; i < alerts.length(); i++) {
            JSONObject object = alerts.optJSONObject(i);
            if (object == null) {
                continue;
            }
            AlertTableItem item = new AlertTableItem();
            if (group != null) {
                item.setAlertBgColor(group.getAlertBgColor());
                item.setAlertTitleColor(group.getAlertTitleColor());
                item.setTextColor(group.getTextColor());
                item.setAlertTableBgColor(group.getAlertTableBgColor());
            }
            item.setAlertTitle(text(object, "title"));
            item.setAlertDescriptionText(text(object, "text"));
            item.setAction(text(object, "action"));
            item.setAlertBgColor(text(object, "alert_bg_color", item.getAlertBgColor()));
            item.setAlertTitleColor(text(object, "alert_title_color", item.getAlertTitleColor()));
            item.setTextColor(text(object, "text_color", item.getTextColor()));
            item.setAlertTableBgColor(text(object, "bg_color", item.getAlertTableBgColor()));
            item.setHideBar(object.optBoolean("hide_bar", false));
            String groupId = group == null ? text(object, "group_id") : null;
            if (groupId != null) {
                item.setGroupId(groupId);
                item.setGroupStyle(object.optInt("group_style", AlertTableItem.GROUP_STYLE_LIST));
                item.setGroupBgColor(text(object, "group_bg_color", item.getGroupBgColor()));
                item.getGroupAlerts().addAll(parseAlerts(object.optJSONArray("alerts"), item));
                if (item.getGroupAlerts().isEmpty()) {
                    continue;
                }
            } else if (item.getAlertTitle() == null && item.getAlertDescriptionText() == null) {
                continue;
            }
            items.add(item);
        }
        return items;
    }

    private static String text(JSONObject object, String key) {
        return text(object, key, null);
    }

    /**
     * The key's text; the fallback when the key is absent, JSON null or blank.
     */
    private static String text(JSONObject object, String key, String fallback) {
        if (object.isNull(key)) {
            return fallback;
        }
        String value = object.optString(key).trim();
        return value.isEmpty() ? fallback : value;
    }
}
