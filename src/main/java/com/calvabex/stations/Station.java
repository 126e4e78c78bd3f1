/*
 * Holds one station record built from a feed JSON object, with the genres and triton data kept as
 * raw JSON text that their getters parse again on each call. fromJson is the only place that fills
 * a Station from JSON, and it rejects records with no usable stream URL. The nested Triton class
 * turns the stored triton text into three fields and can write them back under the same keys.
 * equals and hashCode identify a station by handleId, whizId and the Android stream URL.
 */
package com.calvabex.stations;

import com.calvabex.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Station {
    private String handleId;
    private int whizId;
    private String stationName;
    private String displayName;
    private String description;
    private String phone;
    private String callLettersCurrent;
    private String triton;
    private String iconUrl;
    private String genresList;
    private String location;
    private String streamUrl;
    private String streamUrlAndroid;
    /**
     * StationsModel treats 0 as not a favorite and sorts favorites by this value in ascending
     * order.
     */
    private long favoriteOrder;

    /**
     * Returns null instead of throwing, both when handleId is missing (getString throws
     * JSONException) and when neither stream URL is present, so callers must skip null results.
     */
    public static Station fromJson(JSONObject jsonObject) {
        try {
            Station station = new Station();

            station.handleId = jsonObject.getString("handleId");
            // optString yields "" for a missing key, which parseInt rejects, so whizId falls back
            // to 0; "1234" gives 1234 and "abc" gives 0.
            String whizId = jsonObject.optString("whizId");
            try {
                station.whizId = Integer.parseInt(whizId);
            } catch (NumberFormatException e) {
                station.whizId = 0;
                e.printStackTrace();
            }
            station.stationName = jsonObject.optString("stationName");
            station.displayName = jsonObject.optString("displayName");
            station.description = jsonObject.optString("description");
            station.callLettersCurrent = jsonObject.optString("callLettersCurrent");
            station.phone = jsonObject.optString("phone");
            station.iconUrl = jsonObject.optString("iconUrl");
            station.location = jsonObject.optString("location");
            station.streamUrl = jsonObject.optString("streamUrl");
            station.streamUrlAndroid = jsonObject.optString("streamUrlAndroid");
            // streamUrlAndroid falls back to streamUrl, so every returned station has a non-empty
            // streamUrlAndroid, which equals and hashCode depend on.
            if (station.streamUrlAndroid.equals("")) {
                if (station.streamUrl.equals("")) {
                    return null;
                }
                station.streamUrlAndroid = station.streamUrl;
            }
            JSONArray genresJson = jsonObject.optJSONArray("genres");
            // Stays null when "genres" is absent or not an array; getGenresArrayList then returns
            // an empty list.
            station.genresList = genresJson == null ? null : genresJson.toString();
            JSONObject tritonJson = jsonObject.optJSONObject("triton");
            station.triton = tritonJson == null ? null : tritonJson.toString();
            return station;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getHandleId() {
        return handleId;
    }

    public void setHandleId(String handleId) {
        this.handleId = handleId;
    }

    public int getWhizId() {
        return whizId;
    }

    public void setWhizId(int whizId) {
        this.whizId = whizId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCallLettersCurrent() {
        return callLettersCurrent;
    }

    public void setCallLettersCurrent(String callLettersCurrent) {
        this.callLettersCurrent = callLettersCurrent;
    }

    public String getTritonAsString() {
        return triton;
    }

    /**
     * Builds a new Triton from the stored text on every call, so changes to the returned object
     * are not kept; returns null when no triton object was parsed.
     */
    public Triton getTriton() {
        return triton == null ? null : new Triton(triton);
    }

    public void setTriton(String triton) {
        this.triton = triton;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Parses the stored JSON text on each call; returns an empty list when genres are absent or
     * the text is not a valid array.
     */
    public ArrayList<String> getGenresArrayList() {
        if (genresList != null) {
            try {
                return JsonUtils.readFromJsonArray(new JSONArray(genresList));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>(0);
    }

    public String getGenresListAsString() {
        return genresList;
    }

    public void setGenresList(String genresList) {
        this.genresList = genresList;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getStreamUrlAndroid() {
        return streamUrlAndroid;
    }

    public void setStreamUrlAndroid(String streamUrlAndroid) {
        this.streamUrlAndroid = streamUrlAndroid;
    }

    public long getFavoriteOrder() {
        return favoriteOrder;
    }

    public void setFavoriteOrder(long favoriteOrder) {
        this.favoriteOrder = favoriteOrder;
    }

    /**
     * Two stations are equal only when handleId, whizId and streamUrlAndroid all match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Station that = (Station) o;
        if (!this.handleId.equals(that.handleId)) {
            return false;
        }

        if (this.whizId != that.whizId) {
            return false;
        }

        return this.streamUrlAndroid.equals(that.streamUrlAndroid);
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal stations always get equal hashes.
        return handleId.hashCode() * 22 + streamUrlAndroid.hashCode();
    }

    /**
     * Maps the triton JSON keys "tapId", "stream" and "callLetter" to stationId, mount and
     * broadcasterId.
     */
    public static class Triton {
        public String stationId;
        public String mount;
        public String broadcasterId;

        public String getStationId() {
            return stationId;
        }

        public String getMount() {
            return mount;
        }

        public String getBroadcasterId() {
            return broadcasterId;
        }

        /**
         * Keys missing from the JSON become "" through optString; if the text is not valid JSON,
         * every field stays null.
         */
        public Triton(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                this.stationId = jsonObject.optString("tapId");
                this.mount = jsonObject.optString("stream");
                this.broadcasterId = jsonObject.optString("callLetter");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes the same three keys the constructor reads, so the output can be passed back to
         * the constructor.
         */
        public String toJsonString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tapId", stationId);
                jsonObject.put("stream", mount);
                jsonObject.put("callLetter", broadcasterId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    }
}
