package com.calvabex.utils;

/**
 * One tab of the bottom bar, read from the tab bar config ({"tabs":[{"type", "title",
 * "section_id", "android_image"}]}) by Utils.parseTabBarData.
 */
public class TabBarData {
    private int index;
    private String type;
    private String title;
    private long section_id;
    private String section;
    private int drawable;

    public void setIndex(int index) {
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSection_id() {
        return section_id;
    }

    public void setSection_id(long section_id) {
        this.section_id = section_id;
    }

    /**
     * Name of the section the tab stands for, where it has no section id.
     */
    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Drawable resource id of the tab's icon.
     */
    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }
}
