/*
 * Holds one alert of the alert table, or a group whose child alerts sit in its own list. Its
 * colour fields start at fixed defaults, and the feed parser overwrites them only where the feed
 * names a colour. The parser fills groupAlerts through its getter, since there is no setter.
 * Equality compares every field, children included, while the hash uses a smaller subset of them.
 */
package com.calvabex.alerttable;

import java.util.ArrayList;
import java.util.Objects;

/**
 * One alert of the alert table feed (JsonParserAlertTable). A plain alert has a title, a text and
 * the action its tap follows (a scheme URL, see SchemeUrlHandler); a group (non-null group id)
 * holds its alerts in getGroupAlerts(), shown as a list (group style 1) or as buttons (style 2).
 * Colours are "#RRGGBB" texts for Color.parseColor.
 */
public class AlertTableItem {
    /**
     * These match the feed's integer "group_style" values, and the parser falls back to the list
     * style when the key is absent.
     */
    public static final int GROUP_STYLE_LIST = 1;
    public static final int GROUP_STYLE_BUTTON = 2;

    private String alertTitle;
    private String alertDescriptionText;
    private String action;
    private String alertBgColor = "#D32F2F";
    private String alertTitleColor = "#FFFFFF";
    private String textColor = "#000000";
    private String alertTableBgColor = "#FFFFFF";
    private boolean hideBar;
    /**
     * Null marks a plain alert; the parser sets it only on top-level items, so a group's children
     * never become groups themselves.
     */
    private String groupId;
    /**
     * Stays 0 for plain alerts, which matches neither style constant.
     */
    private int groupStyle;
    private String groupBgColor = "#FFFFFF";
    /**
     * Never null: it starts empty and, with no setter, changes only through the list the getter
     * returns.
     */
    private ArrayList<AlertTableItem> groupAlerts = new ArrayList<>();

    public String getAlertTitle() {
        return alertTitle;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public String getAlertDescriptionText() {
        return alertDescriptionText;
    }

    public void setAlertDescriptionText(String alertDescriptionText) {
        this.alertDescriptionText = alertDescriptionText;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAlertBgColor() {
        return alertBgColor;
    }

    public void setAlertBgColor(String alertBgColor) {
        this.alertBgColor = alertBgColor;
    }

    public String getAlertTitleColor() {
        return alertTitleColor;
    }

    public void setAlertTitleColor(String alertTitleColor) {
        this.alertTitleColor = alertTitleColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getAlertTableBgColor() {
        return alertTableBgColor;
    }

    public void setAlertTableBgColor(String alertTableBgColor) {
        this.alertTableBgColor = alertTableBgColor;
    }

    public boolean isHideBar() {
        return hideBar;
    }

    public void setHideBar(boolean hideBar) {
        this.hideBar = hideBar;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getGroupStyle() {
        return groupStyle;
    }

    public void setGroupStyle(int groupStyle) {
        this.groupStyle = groupStyle;
    }

    public String getGroupBgColor() {
        return groupBgColor;
    }

    public void setGroupBgColor(String groupBgColor) {
        this.groupBgColor = groupBgColor;
    }

    /**
     * Returns the item's own list, so adding to it changes this item, which is how the parser
     * fills a group with addAll.
     */
    public ArrayList<AlertTableItem> getGroupAlerts() {
        return groupAlerts;
    }

    /**
     * Two alerts are equal when they show the same thing, so that a refreshed list that did not
     * change leaves the rows in place.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlertTableItem)) return false;
        AlertTableItem that = (AlertTableItem) o;
        // groupAlerts is compared element by element with this same equals, so two groups match
        // only when their children match in the same order.
        return hideBar == that.hideBar && groupStyle == that.groupStyle
                && Objects.equals(alertTitle, that.alertTitle)
                && Objects.equals(alertDescriptionText, that.alertDescriptionText)
                && Objects.equals(action, that.action)
                && Objects.equals(alertBgColor, that.alertBgColor)
                && Objects.equals(alertTitleColor, that.alertTitleColor)
                && Objects.equals(textColor, that.textColor)
                && Objects.equals(alertTableBgColor, that.alertTableBgColor)
                && Objects.equals(groupId, that.groupId)
                && Objects.equals(groupBgColor, that.groupBgColor)
                && Objects.equals(groupAlerts, that.groupAlerts);
    }

    @Override
    public int hashCode() {
        // Hashes only fields that equals also compares, so equal items hash alike. Items differing
        // only in colours or hideBar, such as the same alert with textColor "#000000" and
        // "#FFFFFF", share a hash yet are unequal.
        return Objects.hash(alertTitle, alertDescriptionText, action, groupId, groupStyle);
    }
}
