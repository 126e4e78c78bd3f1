/*
 * Builds one shared, case-insensitive lookup from tab icon labels to drawable resource IDs. The
 * single method fills the public static map once. Its keys are strings resolved through the given
 * Context plus a set of tab type constants, and the map stays in place for every later call. Code
 * that reads imageDrawableMap must run after initializeImageDrawableMap, because the field is null
 * until then. Several labels point to the same drawable, and a later put with a key equal to an
 * earlier one, ignoring case, replaces its value.
 */
package com.calvabex.utils;

import android.content.Context;

import com.calvabex.mflib_common.R;

import java.util.Map;
import java.util.TreeMap;

public class TabBarIconUtils {
    /**
     * Null until the first initializeImageDrawableMap call, then the same map instance is kept.
     * Lookups match regardless of case, so "Home" and "HOME" find the same entry.
     */
    public static Map<String, Integer> imageDrawableMap; // Map to store icon text to drawable resource

    /**
     * Initializes the image drawable mapping with resource IDs.
     * @param context The context used to obtain string resources.
     */
    public static void initializeImageDrawableMap(Context context) {
        // The null check makes later calls do nothing, so the keys keep the text the resources
        // resolved to on the first call. A later call with a Context in another locale does not
        // rebuild the map.
        if(imageDrawableMap == null) {
            // CASE_INSENSITIVE_ORDER both sorts and compares keys, so two keys that differ only in
            // case are one entry and the later put wins. A null key would throw
            // NullPointerException when compared.
            imageDrawableMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            // Each label comes from context.getString, so context must be non-null. The key is the
            // resource text for that context's configuration, not the resource name.
            imageDrawableMap.put(context.getString(R.string.home_image_text), R.drawable.ic_action_home);

           imageDrawableMap.put(context.getString(R.string.sections_image_text), R.drawable.ic_action_sections_new);
           imageDrawableMap.put(context.getString(R.string.settings_image_text), R.drawable.ic_action_settings);
            imageDrawableMap.put(context.getString(R.string.search_image_text), R.drawable.ic_action_search);
            imageDrawableMap.put(context.getString(R.string.saved_image_text), R.drawable.ic_action_saved);
            imageDrawableMap.put(context.getString(R.string.e_paper_image_text), R.drawable.ic_action_e_paper);
            imageDrawableMap.put(context.getString(R.string.news_section_image_text), R.drawable.ic_action_news_mode);
            imageDrawableMap.put(context.getString(R.string.weather_image_text), R.drawable.ic_action_forecast);
            imageDrawableMap.put(context.getString(R.string.weather_map_image_text), R.drawable.ic_action_weather_sun);
            imageDrawableMap.put(context.getString(R.string.weather_alert_image_text), R.drawable.ic_action_bell);
            imageDrawableMap.put(context.getString(R.string.wa_radar_image_text), R.drawable.ic_action_radar);
            imageDrawableMap.put(context.getString(R.string.wa_forecast_image_text), R.drawable.ic_action_forecast);
            imageDrawableMap.put(context.getString(R.string.wa_live_image_text), R.drawable.ic_action_video);
            // This key is put again further down with the same drawable, so that later put leaves
            // the value unchanged.
            imageDrawableMap.put(context.getString(R.string.video), R.drawable.ic_action_video);
            imageDrawableMap.put(context.getString(R.string.more_image_text), R.drawable.ic_action_more);
            // The more label and the ellipsis label both resolve to ic_action_more, so either text
            // shows the same icon.
            imageDrawableMap.put(context.getString(R.string.ellipsis), R.drawable.ic_action_more);
            imageDrawableMap.put(context.getString(R.string.sports_court_image_text), R.drawable.ic_action_sports);
            imageDrawableMap.put(context.getString(R.string.hurricane_image_text), R.drawable.ic_action_hurricane);
            imageDrawableMap.put(context.getString(R.string.ic_action_film), R.drawable.ic_action_film);
            imageDrawableMap.put(context.getString(R.string.ic_action_camera), R.drawable.ic_action_camera);

            // Tab type constants
            imageDrawableMap.put(Constants.TAB_TYPE_SETTINGS, R.drawable.ic_action_settings);
            // The tab type constants share the map with the display labels. If a constant equals a
            // resource label ignoring case, whichever is put later decides the icon.
            imageDrawableMap.put(Constants.TAB_TYPE_HOME, R.drawable.ic_action_home);
            // The menu tab type maps to ic_action_sections, while the sections label above maps to
            // ic_action_sections_new, so the icon depends on which key a caller looks up.
            imageDrawableMap.put(Constants.TAB_TYPE_MENU, R.drawable.ic_action_sections);
            imageDrawableMap.put(Constants.TAB_TYPE_SEARCH, R.drawable.ic_action_search);
            imageDrawableMap.put(Constants.TAB_TYPE_SAVED, R.drawable.ic_action_saved);
            // TAB_TYPE_HOME was already put with this drawable, so this put changes nothing.
            imageDrawableMap.put(Constants.TAB_TYPE_HOME, R.drawable.ic_action_home);
            imageDrawableMap.put(context.getString(R.string.menu_radar), R.drawable.ic_action_radar);
            imageDrawableMap.put(context.getString(R.string.menu_forecast), R.drawable.ic_action_forecast);
            imageDrawableMap.put(context.getString(R.string.weather_text), R.drawable.ic_action_forecast);

            imageDrawableMap.put(context.getString(R.string.menu_live), R.drawable.ic_action_video);
            imageDrawableMap.put(context.getString(R.string.video), R.drawable.ic_action_video);
            imageDrawableMap.put(context.getString(R.string.menu_more), R.drawable.ic_action_more);
            imageDrawableMap.put(context.getString(R.string.sports), R.drawable.ic_action_sports);
            imageDrawableMap.put(context.getString(R.string.warning), R.drawable.ic_action_warning);
            imageDrawableMap.put(context.getString(R.string.radio), R.drawable.ic_action_radio);
            imageDrawableMap.put(context.getString(R.string.share), R.drawable.ic_action_share);
            imageDrawableMap.put(context.getString(R.string.backup), R.drawable.ic_action_backup);
            imageDrawableMap.put(context.getString(R.string.upload), R.drawable.ic_action_upload);
            imageDrawableMap.put(context.getString(R.string.shopping_cart), R.drawable.ic_action_s_cart);
            imageDrawableMap.put(context.getString(R.string.place), R.drawable.ic_action_place);
            imageDrawableMap.put(context.getString(R.string.map), R.drawable.ic_action_map);
            imageDrawableMap.put(context.getString(R.string.directions), R.drawable.ic_action_directions);
            imageDrawableMap.put(context.getString(R.string.casino), R.drawable.ic_action_casino);
            imageDrawableMap.put(context.getString(R.string.videogame), R.drawable.ic_action_videogame);
            imageDrawableMap.put(context.getString(R.string.extension), R.drawable.ic_action_extension);
            imageDrawableMap.put(context.getString(R.string.money), R.drawable.ic_action_money);
            imageDrawableMap.put(context.getString(R.string.restaurant), R.drawable.ic_action_restaurant);
            imageDrawableMap.put(context.getString(R.string.public_text), R.drawable.ic_action_public);
            imageDrawableMap.put(context.getString(R.string.save), R.drawable.ic_action_save);
            imageDrawableMap.put(context.getString(R.string.mail), R.drawable.ic_action_mail);
            imageDrawableMap.put(context.getString(R.string.news_paper), R.drawable.ic_action_news_paper);
            imageDrawableMap.put(context.getString(R.string.news), R.drawable.ic_action_news);
            imageDrawableMap.put(context.getString(R.string.receipt_long), R.drawable.ic_action_receipt_long);
            imageDrawableMap.put(context.getString(R.string.video_cam), R.drawable.ic_action_video_cam);
            // The video_cam and video_fill labels both map to ic_action_video_cam, and further
            // down agriculture and farming share one icon in the same way.
            imageDrawableMap.put(context.getString(R.string.video_fill), R.drawable.ic_action_video_cam);
            imageDrawableMap.put(context.getString(R.string.agriculture), R.drawable.ic_action_agriculture);
            imageDrawableMap.put(context.getString(R.string.farming), R.drawable.ic_action_agriculture);
            imageDrawableMap.put(context.getString(R.string.deceased), R.drawable.ic_action_deceased);
            imageDrawableMap.put(context.getString(R.string.home_garden), R.drawable.ic_action_home_garden);
            imageDrawableMap.put(context.getString(R.string.home_garden1), R.drawable.ic_action_home_garden);
            imageDrawableMap.put(context.getString(R.string.nature), R.drawable.ic_action_nature);
            imageDrawableMap.put(context.getString(R.string.landscape), R.drawable.ic_action_landscape);
            imageDrawableMap.put(context.getString(R.string.trophy), R.drawable.ic_action_trophy);
            // For a label with no entry, get returns null, and callers must check for that before
            // unboxing the result as a resource ID.
            imageDrawableMap.put(context.getString(R.string.calendar), R.drawable.ic_action_calendar);
        }
    }
}
