package com.calvabex.audio;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

import com.calvabex.audio.contentcatalogs.AudioLibrary;
import com.calvabex.mflib_common.R;
import com.calvabex.stations.Station;
import com.calvabex.stations.StationsModel;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;

import java.util.ArrayList;

/**
 * The radio that starts with the app: the user's first favourite station, else the first live
 * audio section. It plays on its own only where the app offers radio autoplay
 * (R.bool.enableAutoPlayRadioOnAppStart) and the user has it on in the settings.
 */
public class AudioAutoStartHelper {

    private AudioAutoStartHelper() {
    }

    public static boolean isAutoPlayEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.enableAutoPlayRadioOnAppStart)
                && UserPrefs.isLiveAudioAutoPlayEnabled();
    }

    /**
     * The radio track to start; null when the app has neither a favourite station nor a live
     * audio section.
     */
    public static MediaMetadataCompat getAudioMetaData() {
        if (StationsModel.getInstance() != null) {
            ArrayList<Station> favorites = StationsModel.getInstance().getStationsListImmediate().getFavoriteStationsList();
            if (favorites != null && !favorites.isEmpty()) {
                return AudioLibrary.stationMetadata(favorites.get(0), false);
            }
        }
        ArrayList<SectionHandler.NewsSection> liveSections = SectionHandler.getLiveAudioSections();
        if (liveSections != null) {
            for (SectionHandler.NewsSection section : liveSections) {
                if (section.mUrl != null && !section.mUrl.isEmpty()) {
                    return AudioLibrary.liveSectionMetadata(section);
                }
            }
        }
        return null;
    }
}
