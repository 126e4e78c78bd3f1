/*
 * Keeps one shared set of station lists (all stations, favorites, genres, locations) for the
 * stations section and tells Observable listeners when they change. Content comes from the section
 * URL over OkHttp when SectionTable reports an update is due, and from StationsTable and
 * SharedPreferences otherwise. A successful download replaces the table rows, the stored genres
 * and locations, and the in-memory lists, then records the update time. The async path downloads
 * on its own thread and notifies observers when done. The immediate path blocks the caller and
 * notifies no one.
 */
package com.calvabex.stations;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.calvabex.database.SectionTable;
import com.calvabex.database.StationsTable;
import com.calvabex.utils.JsonUtils;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationsModel extends Observable {
    private final int UPDATE_INTERVAL = 60 * 10 * 1000;// 10 minutos

    /**
     * Created lazily and stays null while no section of the stations type exists.
     */
    private static StationsModel ourInstance;
    private SectionHandler.NewsSection stationsSection;
    private ArrayList<String> genresList;
    private ArrayList<String> locationsList;
    private ArrayList<Station> allStationsList;
    private ArrayList<Station> favoriteStationsList;
    /**
     * Becomes false only when the section info JSON has "disable_triton_android" equal to "1"; bad
     * or missing info leaves it true.
     */
    private boolean canUseTritonPlayer = true;

    /**
     * Loads the sections first if needed, because the constructor requires the stations section;
     * returns null when that section is missing, and a later call tries again.
     */
    public static StationsModel getInstance() {
        if (SectionHandler.getSectionList() == null) {
            SectionHandler.initSections(MFApp.getContext(), null);
        }

        if (ourInstance == null) {
            // 14 is the stations section type
            SectionHandler.NewsSection section =
                    SectionHandler.findSectionByType(14);
            if (section != null) {
                ourInstance = new StationsModel(section);
            }
        }

        return ourInstance;
    }

    private StationsModel(SectionHandler.NewsSection stationsSection) {
        this.stationsSection = stationsSection;

        if(this.stationsSection.mInfo != null && this.stationsSection.mInfo.length() > 0) {
            try {
                JSONObject object = new JSONObject(this.stationsSection.mInfo);
                String tritonAndroid = object.optString("disable_triton_android");
                if(!TextUtils.isEmpty(tritonAndroid) && tritonAndroid.equals("1")) {
                    this.canUseTritonPlayer = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public SectionHandler.NewsSection getSection() {
        return stationsSection;
    }

    public boolean canUseTritonPlayer() {
        return canUseTritonPlayer;
    }

    /**
     * Stops a second background download from starting while one is running.
     */
    private boolean isDownloading = false;

    /**
     * When online and idle, either starts a background download, with observers notified later
     * from that thread, or loads local data and notifies at once. When offline or already
     * downloading, it loads local data and notifies only if nothing is in memory yet. Returns this
     * for chaining.
     */
    public StationsModel getStationsListAsync() {
        if (!isDownloading && MFApp.isOnline()) {
            if (SectionTable.getInstance().isUpdateNeeded(stationsSection)) {
                getRemoteContent();
            } else {
                getLocalContent();
                setChanged();
                notifyObservers();
            }
        } else {
            if (allStationsList == null || allStationsList.size() == 0) {
                getLocalContent();
                setChanged();
                notifyObservers();
            }
        }

        return this;
    }

    /**
     * Same choice as getStationsListAsync, but the network request runs on the calling thread and
     * no observers are notified.
     */
    public StationsModel getStationsListImmediate() {
        if (MFApp.isOnline()) {
            if (SectionTable.getInstance().isUpdateNeeded(stationsSection)) {
                getFromServer();
            } else {
                getLocalContent();
            }
        } else {
            if (allStationsList == null || allStationsList.size() == 0) {
                getLocalContent();
            }
        }

        return this;
    }

    /**
     * Rebuilds the in-memory lists from stored data. If stored genres or locations are not valid
     * JSON, the previous list is kept.
     */
    private void getLocalContent() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MFApp.getContext());

        String genresString = preferences.getString("stations_genres", null);
        if (genresString != null) {
            try {
                genresList = JsonUtils.readFromJsonArray(new JSONArray(genresString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            genresList = new ArrayList<>(0);
        }

        String locationsString = preferences.getString("stations_locations", null);
        if (locationsString != null) {
            try {
                locationsList = JsonUtils.readFromJsonArray(new JSONArray(locationsString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            locationsList = new ArrayList<>(0);
        }

        allStationsList = StationsTable.getInstance().getAll();
        favoriteStationsList = StationsTable.getInstance().getAllUserFavorites();
        // Ascending order puts this app's stations, numbered 1, 2, … by parseStationsList, ahead
        // of user picks, whose order is a millisecond timestamp from updateUserFavorite.
        favoriteStationsList.sort((station, station1) -> Long.compare(station.getFavoriteOrder(), station1.getFavoriteOrder()));
    }

    private void getRemoteContent() {
        Log.d(getClass().getName(), "getRemoteContent()");
        // Set on the caller's thread before the thread starts, so an immediate second call already
        // sees the download as running.
        isDownloading = true;
        Thread backgroundUpdateThread = new Thread() {
            @Override
            public void run() {
                isDownloading = true;
                getFromServer();
                isDownloading = false;
                // Observers are called on this background thread, not the caller's thread.
                setChanged();
                notifyObservers();
            }
        };
        backgroundUpdateThread.start();
    }

    /**
     * On any failure the lists and the last-updated time stay unchanged, so the next check still
     * reports an update as needed. The time is recorded only when parsing finds at least one
     * livestream.
     */
    private void getFromServer() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(stationsSection.mUrl)
                .header("Content-Type", "application/json")
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
            Log.d(getClass().getName(), "initialize:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null here means the call threw, for example on a network error; the exception was logged
        // above.
        if (response == null) {
            Log.e(getClass().getName(), "initialize(): response is null");
            return;
        }
        if (response.code() == 200) {
            Log.d(getClass().getName(), "initialize(): " + response);
            if (response.isSuccessful()) {
                try {
                    if (response.body() != null) {
                        String body = response.body().string();
                        // Bad JSON throws into the catch below, which skips the last-updated
                        // write.
                        boolean parsedOK = parseStationsList(new JSONObject(body));
                        if (parsedOK) {
                            long now = new Date().getTime();
                            SectionTable.getInstance().setLastUpdated(stationsSection.mSectionId, now);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.e(getClass().getName(), "initialize(): " + response.message());
        }
        // Closes the body on every path that got a response, including non-200 codes.
        if (response.body() != null) {
            response.body().close();
        }
    }

    /**
     * Returns true only when "livestreams" is a non-empty array. Genres and locations are replaced
     * and saved even when it returns false.
     */
    private boolean parseStationsList(JSONObject jsonObject) {
        JSONArray localGenres = jsonObject.optJSONArray("genres");
        genresList = JsonUtils.readFromJsonArray(localGenres);

        JSONArray locationsJson = jsonObject.optJSONArray("locations");
        locationsList = JsonUtils.readFromJsonArray(locationsJson);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MFApp.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        // Storing null removes the key in SharedPreferences, so getLocalContent later falls back
        // to an empty list.
        editor.putString("stations_genres", localGenres == null ? null : localGenres.toString()).apply();
        editor.putString("stations_locations", locationsJson == null ? null : locationsJson.toString()).apply();

        JSONArray stationsJsonArray = jsonObject.optJSONArray("livestreams");
        if (stationsJsonArray == null) {
            allStationsList = new ArrayList<>(0);
            favoriteStationsList = new ArrayList<>(0);
        } else {
            int stationsCount = stationsJsonArray.length();
            if (stationsCount > 0) {
                int currentPubId = Utils.getCurrentPubId();
                StationsTable stationsTable = StationsTable.getInstance();

                // Reads the saved favorites before deleteAll clears the table, so their order can
                // be copied onto the new rows.
                favoriteStationsList = stationsTable.getAllUserFavorites();

                stationsTable.deleteAll();
                allStationsList = new ArrayList<>(stationsCount);

                ArrayList<Station> newFavoriteStationsList = new ArrayList<>(favoriteStationsList.size());
                int favoritesPosition = 0;

                // Example: feed order A(app), B, C(app), with B saved earlier with order 5, gives
                // favorites A=1, C=2, B=5. Saved favorites missing from the feed are dropped, and
                // stations that fromJson rejects are skipped.
                for (int i = 0; i < stationsCount; i++) {
                    Station station = Station.fromJson(stationsJsonArray.optJSONObject(i));
                    if (station != null) {
                        if (station.getWhizId() == currentPubId) {
                            // stations of this app always lead the favorites
                            station.setFavoriteOrder(favoritesPosition + 1);
                            newFavoriteStationsList.add(favoritesPosition, station);
                            favoritesPosition++;
                        } else {
                            for (Station userStation : favoriteStationsList) {
                                if (userStation.getHandleId().equals(station.getHandleId())) {
                                    station.setFavoriteOrder(userStation.getFavoriteOrder());
                                    newFavoriteStationsList.add(station);
                                    break;
                                }
                            }
                        }
                        allStationsList.add(station);
                        stationsTable.add(station);
                    }
                }

                favoriteStationsList = newFavoriteStationsList;
                return true;
            }
        }
        // A missing "livestreams" empties the in-memory lists but leaves the table as it was. An
        // empty array changes neither.
        return false;
    }

    /**
     * Returns copies so callers cannot change the model's lists.
     */
    public ArrayList<String> getGenresList() {
        return new ArrayList<>(genresList);
    }

    public ArrayList<String> getLocationsList() {
        return new ArrayList<>(locationsList);
    }

    /**
     * Loads local data on first use if the favorites were never loaded.
     */
    public ArrayList<Station> getFavoriteStationsList() {
        if (favoriteStationsList == null) {
            getLocalContent();
        }
        return new ArrayList<>(favoriteStationsList);
    }

    /**
     * Returns only non-favorites (favoriteOrder 0) that match each non-null filter; a null filter
     * matches any value. Returns null, not an empty list, when no stations are loaded.
     */
    public ArrayList<Station> getStationsList(String location, String genre) {
        if (allStationsList != null && allStationsList.size() > 0) {
            return (ArrayList<Station>) allStationsList.stream()
                    .filter(station -> {
                        if (location == null && genre == null) {
                            return station.getFavoriteOrder() == 0;
                        }
                        if (location == null) {
                            return station.getGenresArrayList().contains(genre) && station.getFavoriteOrder() == 0;
                        }
                        if (genre == null) {
                            return station.getLocation().equals(location) && station.getFavoriteOrder() == 0;
                        }
                        return station.getLocation().equals(location) && station.getGenresArrayList().contains(genre)
                                && station.getFavoriteOrder() == 0;
                    })
                    .collect(Collectors.toList());
        }
        return null;
    }

    public void updateUserFavorite(Station station, boolean favorite) {
        // Adding stores the current time in milliseconds, so a new favorite sorts after all
        // existing ones. Removing stores 0, which marks the station as not a favorite.
        long now = 0;
        if (favorite) {
            now = new Date().getTime();
        }
        // The in-memory lists change only if the handleId is in allStationsList, but the table
        // below is updated either way.
        for (Station localStation : allStationsList) {
            if (station.getHandleId().equals(localStation.getHandleId())) {
                localStation.setFavoriteOrder(now);
                if (favorite) {
                    favoriteStationsList.add(localStation);
                } else {
                    int index = -1;
                    for (int i = 0; i < favoriteStationsList.size(); i++) {
                        if (favoriteStationsList.get(i).getHandleId().equals(station.getHandleId())) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        favoriteStationsList.remove(index);
                    }
                }
                break;
            }
        }
        StationsTable.getInstance().updateUserFavorite(station.getHandleId(), now);
        setChanged();
        // The "MyStations" argument lets observers tell a favorites change from a full list
        // reload, which notifies with no argument.
        notifyObservers("MyStations");
    }

    /**
     * Returns the first station with that exact whizId, or null.
     */
    public Station getStation(long whizId) {
        if (allStationsList != null && allStationsList.size() > 0) {
            for (Station station : allStationsList) {
                if (station.getWhizId() == whizId) {
                    return station;
                }
            }
        }
        return null;
    }

    public Station getStation(String handleId) {
        if (allStationsList != null && allStationsList.size() > 0) {
            for (Station station : allStationsList) {
                // Matches handleId without regard to case, unlike the favorites code, which
                // compares handleIds exactly.
                if (station.getHandleId().equalsIgnoreCase(handleId)) {
                    return station;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same whizId test that parseStationsList uses to put this app's stations at the head
     * of the favorites.
     */
    public Station getStationForThisApp() {
        if (allStationsList != null && allStationsList.size() > 0) {
            int appId = Utils.getCurrentPubId();
            for (Station station : allStationsList) {
                if (station.getWhizId() == appId) {
                    return station;
                }
            }
        }
        return null;
    }
}
