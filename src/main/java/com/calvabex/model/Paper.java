/*
 * A paper is built from one JSON object of the paper list and can be handed between components as
 * a Parcelable. The JSON constructor and the Parcel constructor fill the same five fields, and
 * writeToParcel writes them in the order the Parcel constructor reads them.
 */
package com.calvabex.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One publication of the group that the user can choose (PaperSelector).
 */
public class Paper implements Parcelable {
    private final int id;
    private final String name;
    private final String logo;
    private final double latitude;
    private final double longitude;

    /**
     * Missing keys become 0 or "" through the opt getters, so a paper without coordinates has
     * latitude and longitude 0.
     */
    public Paper(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        logo = json.optString("logo");
        latitude = json.optDouble("latitude", 0);
        longitude = json.optDouble("longitude", 0);
    }

    private Paper(Parcel in) {
        id = in.readInt();
        name = in.readString();
        logo = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The URL of the paper's logo; empty when it has none.
     */
    public String getLogo() {
        return logo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match Paper(Parcel): int, string, string, double, double. Changing one
        // side alone misreads every later field.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<Paper> CREATOR = new Creator<Paper>() {
        @Override
        public Paper createFromParcel(Parcel in) {
            return new Paper(in);
        }

        @Override
        public Paper[] newArray(int size) {
            return new Paper[size];
        }
    };
}
