package com.calvabex.utils;

/**
 * The "subtype" option of a native weather section's info JSON, read by
 * Utils.parseNativeWeatherInfo.
 */
public class NativeWeatherInfo {
    private String subType;

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}
