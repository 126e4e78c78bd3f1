package com.calvabex.audio.contentcatalogs;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import com.calvabex.database.ContentTable;
import com.calvabex.stations.Station;
import com.calvabex.stations.StationsModel;
import com.calvabex.utils.SectionHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The tracks AudioService can play, in queue order, keyed by media id (the stream or file URL).
 * Each track's metadata follows the app's audio metadata: title (podcast or station name),
 * display subtitle (episode), album (section name), media URI, art URI, duration in ms, and the
 * app's keys "SECTION_ID" (long), "IS_LIVE" ("true"/"false") and "NO_PREROLL" (1 to skip the
 * preroll ad).
 */
public class AudioLibrary {
    public static final String SECTION_ID = "SECTION_ID";
    public static final String IS_LIVE = "IS_LIVE";
    public static final String NO_PREROLL = "NO_PREROLL";

    private static AudioLibrary sInstance;

    private final LinkedHashMap<String, MediaMetadataCompat> mTracks = new LinkedHashMap<>();

    private AudioLibrary() {
    }

    public static synchronized AudioLibrary getInstance() {
        if (sInstance == null) {
            sInstance = new AudioLibrary();
        }
        return sInstance;
    }

    public synchronized void clear() {
        mTracks.clear();
    }

    /**
     * Adds a track as it is; a track with the same media id is replaced.
     */
    public synchronized void addAudioItem(MediaMetadataCompat metadata) {
        String mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        if (!TextUtils.isEmpty(mediaId)) {
            mTracks.put(mediaId, metadata);
        }
    }

    /**
     * Adds a radio station's live stream, in the stations section.
     */
    public void addAudioItem(Station station, boolean noPreroll) {
        addAudioItem(stationMetadata(station, noPreroll));
    }

    /**
     * A radio station's live stream track, in the stations section.
     */
    public static MediaMetadataCompat stationMetadata(Station station, boolean noPreroll) {
        long sectionId = 0;
        if (StationsModel.getInstance() != null && StationsModel.getInstance().getSection() != null) {
            sectionId = StationsModel.getInstance().getSection().mSectionId;
        }
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, station.getStreamUrlAndroid())
                .putLong(SECTION_ID, sectionId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, station.getDisplayName())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, station.getDescription())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "")
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, station.getStreamUrlAndroid())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, station.getIconUrl())
                .putString(IS_LIVE, String.valueOf(true))
                .putLong(NO_PREROLL, noPreroll ? 1 : 0)
                .build();
    }

    /**
     * Adds one podcast episode of the section.
     */
    public void addAudioItem(SectionHandler.NewsSection section, ContentTable.ContentItem item) {
        MediaMetadataCompat metadata = episodeMetadata(section, item);
        if (metadata != null) {
            addAudioItem(metadata);
        }
    }

    /**
     * Adds the live stream of a live audio section (its URI).
     */
    public void addLiveAudioSection(SectionHandler.NewsSection section) {
        if (section != null && !TextUtils.isEmpty(section.mUrl)) {
            addAudioItem(liveSectionMetadata(section));
        }
    }

    /**
     * The live stream track of a live audio section.
     */
    public static MediaMetadataCompat liveSectionMetadata(SectionHandler.NewsSection section) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, section.mUrl)
                .putLong(SECTION_ID, section.mSectionId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, section.mLabel)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "")
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "")
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, section.mUrl)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, section.mIconUrl)
                .putString(IS_LIVE, String.valueOf(true))
                .build();
    }

    /**
     * Adds the section's audio items (type 3) in list order.
     */
    public void addSectionAudioItems(SectionHandler.NewsSection section, ArrayList<ContentTable.ContentItem> items) {
        if (items == null) {
            return;
        }
        for (ContentTable.ContentItem item : items) {
            if (item != null && item.getType() == 3) {
                addAudioItem(section, item);
            }
        }
    }

    public synchronized MediaMetadataCompat getMetadata(String mediaId) {
        return mediaId == null ? null : mTracks.get(mediaId);
    }

    public synchronized Iterable<MediaBrowserCompat.MediaItem> getMediaItems() {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        for (MediaMetadataCompat metadata : mTracks.values()) {
            items.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        return items;
    }

    /**
     * An episode's track: its audio is the first media's URL, or the item's URI when it has no
     * media; its duration the media's "duration" in seconds.
     */
    static MediaMetadataCompat episodeMetadata(SectionHandler.NewsSection section, ContentTable.ContentItem item) {
        String audioUrl = item.getUri();
        long durationMs = 0;
        String art = item.getIconPath();
        if (item.getMediaCount() > 0 && !TextUtils.isEmpty(item.getMediaList())) {
            try {
                JSONArray media = new JSONArray(item.getMediaList());
                JSONObject first = media.optJSONObject(0);
                if (first != null) {
                    if (!TextUtils.isEmpty(first.optString("media"))) {
                        audioUrl = first.optString("media");
                    }
                    durationMs = (long) (first.optDouble("duration", 0) * 1000);
                    if (TextUtils.isEmpty(art)) {
                        art = first.optString("thumbnail");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(audioUrl)) {
            return null;
        }
        String sectionName = section == null ? "" : section.mLabel;
        if (TextUtils.isEmpty(art) && section != null) {
            art = section.mIconUrl;
        }
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, audioUrl)
                .putLong(SECTION_ID, section == null ? 0 : section.mSectionId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, sectionName)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, item.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, sectionName)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMs)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, audioUrl)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, art)
                .putString(IS_LIVE, String.valueOf(false))
                .build();
    }
}
