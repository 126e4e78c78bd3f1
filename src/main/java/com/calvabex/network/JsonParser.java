/*
 * Turns two kinds of server JSON into app objects. parseSections reads the whole stream into one
 * string and parses it as a JSONObject tree. It applies the "config" block through AppConfig,
 * turns each "categories" entry into a SectionTable.Section, and stores the deduplicated category
 * ids in UserPrefs. parseContent instead streams the body with android.util.JsonReader and builds
 * ContentItem objects in array order, or keeps only the first item that has an icon path. The
 * instance flag parseSuccess is set only by parseContent, after a parse that finishes without an
 * exception.
 */
package com.calvabex.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.database.SectionTable;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.Constants;
import com.calvabex.utils.SectionHandler.NewsSection;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * readSectionJson checks that each of these keys is present before reading anything. One
     * missing key makes the whole category unreadable, even if that key is never read afterwards.
     */
    private static final String[] requiredCategoryFields = {"id", "orderflag", "parent_id", "my_mf", "use_feature_story", "prod_code",
            "name", "label", "ipad_label", "banner_ad_code", "banner_ad_width", "banner_ad_height", "atype",
            "parser_type", "uri", "device", "ipad_catorder", "ipadtemplate", "inline_ad_frequency", "icon_uri"};

    /**
     * Starts false and becomes true only in parseContent after a normal return. No code here sets
     * it back to false, so a reused instance keeps reporting true after its first successful
     * parse.
     */
    boolean parseSuccess;

    public JsonParser() {
        parseSuccess = false;
    }

    public boolean isParseSuccess() {
        return parseSuccess;
    }

    /**
     * Works in two steps: it first checks that every required key exists, then copies the values
     * into a new Section. Any JSONException or NumberFormatException along the way is printed and
     * turns into a null result, so callers must check for null.
     */
    public static SectionTable.Section readSectionJson(JSONObject jsonObject) {
        SectionTable.Section section = new SectionTable.Section();

        try {
            for (String key : requiredCategoryFields) {
                if (!jsonObject.has(key)) {
                    throw new JSONException("Missing category field: " + key);
                }
            }
            // org.json's getInt accepts either a number or a numeric string here, e.g. 12 or "12".
            section.setSectionId(jsonObject.getInt("id"));
            // These counters arrive as strings or numbers; getString turns either into text. A
            // non-numeric value throws NumberFormatException, which is caught below.
            section.setParentId(Integer.parseInt(jsonObject.getString("parent_id")));
            // Any non-zero value counts as true, so "2" marks the section as a favorite just as
            // "1" does.
            section.setFavorite(Integer.parseInt(jsonObject.getString("my_mf")) != 0);
            section.setUseFeatureStory(Integer.parseInt(jsonObject.getString("use_feature_story")) != 0);
            section.setProductCode(jsonObject.getString("prod_code"));
            section.setSectionName(jsonObject.getString("name"));
            // The label is stored with its HTML tags removed; the name on the previous line is
            // kept as sent.
            section.setSectionLabel(Utils.stripHTMLTags(jsonObject.getString("label")));
            section.setSectionAType(jsonObject.getString("atype"));
            section.setParserType(jsonObject.getString("parser_type"));
            section.setSourceUri(jsonObject.getString("uri"));
            section.setIconUrl(jsonObject.getString("icon_uri"));
            section.setDevice(jsonObject.getString("device"));
            // optString yields an empty string when the key is absent, so these three optional
            // fields are never left unset.
            section.setVideoChatInfo(jsonObject.optString("video_chat"));
            section.setInfo(jsonObject.optString("info"));
            section.setExtraInfo(jsonObject.optString("extra"));
            section.setInlineAdFrequency(Integer.parseInt(jsonObject.getString("inline_ad_frequency")));

            // isNull is true both for an explicit null and for an absent key. In that case the DFP
            // banner setter is not called at all, while the four ad fields below are set to "".
            if (!jsonObject.isNull("phone_dfp_banner")) {
                section.setDfpBannerAd(jsonObject.getString("phone_dfp_banner"));
            }
            if (!jsonObject.isNull("video_ads")) {
                section.setPrerollAdUrl(jsonObject.getString("video_ads"));
            } else section.setPrerollAdUrl("");

            if (!jsonObject.isNull("banner_ads")) {
                section.setBannerAds(jsonObject.getString("banner_ads"));
            } else section.setBannerAds("");

            if (!jsonObject.isNull("native_ads")) {
                section.setNativeAds(jsonObject.getString("native_ads"));
            } else section.setNativeAds("");

            if (!jsonObject.isNull("interstitial_ads")) {
                section.setInterstitialAds(jsonObject.getString("interstitial_ads"));
            } else section.setInterstitialAds("");

            return section;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins the lines without their line breaks, which JSON parsing does not need. Returns null if
     * reading fails, and closes the input stream in every case.
     */
    private String parseString(InputStream inputStream) {
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,
                    StandardCharsets.UTF_8), 8);
            StringBuilder response = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                response.append(line);
            }
            return response.toString();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the stream can't be read or when its text is not a JSON object.
     */
    private JSONObject parseJSON(InputStream inputStream) {
        String response = parseString(inputStream);
        JSONObject responseObject = null;
        if (response != null) {
            try {
                responseObject = new JSONObject(response);
                return responseObject;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Keeps the order of the categories array. An entry that is not an object is logged and
     * skipped, so the list can be shorter than the array or empty.
     */
    private ArrayList<SectionTable.Section> parseSectionList(JSONArray jsonArray) {
        ArrayList<SectionTable.Section> sections = new ArrayList<>(0);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // readSectionJson returns null for an entry it can't read; that entry is left out.
                SectionTable.Section section = readSectionJson(jsonArray.getJSONObject(i));
                if (section != null)
                    sections.add(section);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sections;
    }

    /**
     * Clears the stored ids first, so the saved list always reflects only the latest response.
     * Duplicates are dropped while the first order is kept, e.g. ids 5, 7, 5 give ["5", "7"].
     * Entries without an integer id are skipped.
     */
    private ArrayList<String> createSectionIDList(JSONArray jsonArray) {
        UserPrefs.clearAllSectionsIds();
        ArrayList<String> sectionListID = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                String id = String.valueOf(jsonArray.getJSONObject(i).getInt("id"));

                if (!sectionListID.contains(id)) {
                    sectionListID.add(id);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sectionListID;
    }

    /**
     * Expects {"response": {"config": {...}, "categories": [...]}}. Config is applied before the
     * categories are read, so a missing config block means the categories are never parsed.
     * Returns null on a read, JSON or shape failure; otherwise it returns a list, possibly empty.
     */
    public ArrayList<SectionTable.Section> parseSections(Context context, InputStream inputStream) {
        JSONObject responseObject = parseJSON(inputStream);
        ArrayList<SectionTable.Section> sectionsList = null;
        if (responseObject != null) {
            try {
                responseObject = responseObject.getJSONObject("response");
                AppConfig.readFromJson(context, responseObject.getJSONObject("config"));
                JSONArray jsonArray = responseObject.getJSONArray("categories");
                sectionsList = parseSectionList(jsonArray);
                // The list's toString form, e.g. "[5, 7]", is what gets saved as the id string.
                UserPrefs.setAllSectionIds(createSectionIDList(jsonArray).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sectionsList;
    }

    /**
     * Builds a JSONArray copy of the media array that holds only the known keys, with trimmed
     * string values. It returns the array's JSON text so the item can store it as one string. Null
     * values are skipped before the switch, so no key is stored with a null value.
     */
    private String parseMedia(JsonReader reader) throws IOException, JSONException {
        JSONArray media = new JSONArray();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            JSONObject mediaObject = new JSONObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Holders may be null so skip them if we find a null token.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }

                switch (name) {
                    case "type":
                        // nextString also returns numeric tokens as text, so a number value is
                        // stored as a string.
                        mediaObject.put("type", reader.nextString().trim());
                        break;
                    case "media":
                        mediaObject.put("media", reader.nextString().trim());
                        break;
                    case "share_url":
                        mediaObject.put("share_url", reader.nextString().trim());
                        break;
                    case "caption":
                        // A caption that can't be read as a string is stored as an empty string
                        // instead of ending the media parse.
                        try {
                            mediaObject.put("caption", reader.nextString().trim());
                        } catch (Exception e) {
                            mediaObject.put("caption", "");
                            e.printStackTrace();
                        }
                        break;
                    case "thumbnail":
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue();
                            break;
                        }
                        mediaObject.put("thumbnail", reader.nextString().trim());
                        break;
                    case "dfxp":
                        mediaObject.put("dfxp", reader.nextString().trim());
                        break;
                    case "duration":
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue();
                            break;
                        }
                        mediaObject.put("duration", reader.nextString().trim());
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            // At most 100 media objects are kept. Later objects are still read to the end so the
            // reader stays in step, but they are dropped.
            if (media.length() < 100) {
                media.put(mediaObject);
            }
            reader.endObject();
        }
        reader.endArray();

        return media.toString();
    }

    /**
     * Reads one item object and fills in only the icon path. If the item has no icon_uri, or it is
     * null, the icon path stays unset; the caller uses that to reject the item.
     */
    private ContentItem parseFirstImage(JsonReader reader) throws IOException {
        reader.beginObject();
        String name;
        ContentItem news = new ContentItem();
        news.setUseOffset(true);
        while (reader.hasNext()) {
            name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            if (name.equals("icon_uri")) {
                news.setIconPath(reader.nextString().trim());
            } else reader.skipValue();
        }
        reader.endObject();
        return news;
    }

    /**
     * Reads one item object field by field. Unknown keys are skipped, and a null value leaves its
     * field unset, except for the three defaults set just below. A numeric field with a
     * non-numeric value throws out of this method, and parseContentData's catch then stops the
     * array loop.
     */
    private ContentItem parseContentItem(JsonReader reader, boolean isFavorite) throws IOException, JSONException {
        reader.beginObject();
        ContentItem news = new ContentItem();
        news.setUseOffset(true);
        while (reader.hasNext()) {
            // Holders may be null so skip them if we find a null token.
            String name = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                // For these three keys, a null is written as an explicit default of false or 0
                // rather than being left unset.
                switch (name) {
                    case "paid":
                        news.setIsPaid(false);
                        break;
                    case "sub_category_id":
                        news.setSubSectionId(0);
                        break;
                    case "category_id":
                        news.setSectionId(0);
                        break;
                }
                continue;
            }

            switch (name) {
                case "author":
                    news.setAuthor(reader.nextString().trim());
                    break;
                case "uri":
                    news.setUrl(reader.nextString().trim());
                    break;
                case "priority":
                    // priority, sticky, paid and geo use nextInt, which also accepts a numeric
                    // string such as "3"; a fraction or non-numeric text throws.
                    news.setPriority(reader.nextInt());
                    break;
                case "title":
                    news.setTitle(reader.nextString().trim());
                    break;
                case "share_url":
                    news.setShareUrl(reader.nextString().trim());
                    break;
                case "comments_url":
                    news.setCommentsUrl(reader.nextString().trim());
                    break;
                case "id":
                    news.setContentId(reader.nextLong());
                    break;
                case "sticky":
                    // Any value above zero marks the item sticky, so 2 counts as true and -1 as
                    // false.
                    news.setIsSticky(reader.nextInt() > 0);
                    break;
                case "category_id":
                    // In favorite lists the item's own category is ignored and 0 is set.
                    // parseContentData then overwrites the section id with the requested section's
                    // id in every case.
                    if (isFavorite) {
                        reader.skipValue();
                        news.setSectionId(0);
                    } else {
                        news.setSectionId(reader.nextLong());
                    }
                    break;
                case "sub_category_id":
                    news.setSubSectionId(reader.nextLong());
                    break;
                case "dfxp":
                    news.setDfxpUrl(reader.nextString().trim());
                    break;
                case "parent_id":
                    news.setParentId(reader.nextLong());
                    break;
                case "assetid":
                    news.setAssetId(reader.nextString().trim());
                    break;
                case "description":
                    news.setDescription(reader.nextString().trim());
                    break;
                case "content":
                    news.setContent(reader.nextString().trim());
                    break;
                case "icon_uri":
                    news.setIconPath(reader.nextString().trim());
                    break;
                case "pub_date":
                    try {
                        // Timestamp.valueOf needs the form yyyy-[m]m-[d]d hh:mm:ss[.f...], e.g.
                        // "2020-1-5 08:30:00". Any other form is logged and leaves pubDate unset.
                        news.setPubDate(Timestamp.valueOf(reader.nextString().trim()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "paid":
                    news.setIsPaid(reader.nextInt() > 0);
                    break;
                case "type":
                    news.setType(reader.nextString().trim());
                    break;
                case "subtype":
                    news.setSubType(reader.nextString().trim());
                    break;
                case "geo":
                    news.setGeoFlag(reader.nextInt());
                    break;
                case "media":
                    // The nested media array is consumed here and saved as JSON text.
                    news.setMediaList(parseMedia(reader));
                    break;
                case "daiAssetKey":
                    news.setDaiAssetKey(reader.nextString().trim());
                    break;
                case "daiApiKey":
                    news.setDaiApiKey(reader.nextString().trim());
                    break;
                case "video_group":
                    news.setVideoGroup(reader.nextString().trim());
                    break;
                case "caption":
                    try {
                        news.setCaption(reader.nextString().trim());
                    } catch (Exception e) {
                        news.setCaption("");
                        e.printStackTrace();
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return news;
    }

    /**
     * Reads only the first key of the root object, and it must be "response" or the result is
     * empty. ZEAM sections carry the item array directly under "response". Other sections wrap it
     * in an object whose first key must be "content". endObject expects each object to close right
     * after that key.
     */
    private ArrayList<ContentItem> parseContentList(JsonReader reader, boolean isFavorite,
                                                    boolean getFirstImage, NewsSection section)
            throws IOException, JSONException {
        String name;
        ArrayList<ContentItem> newsItems = new ArrayList<>(0);

        reader.beginObject();
        if (reader.hasNext()) {
            name = reader.nextName();
            if (name.equals("response")) {
                if (section.mParserType.equals(Constants.ZEAM)) {
                    parseContentData(reader, getFirstImage, isFavorite, newsItems, 0, section);
                } else {
                    reader.beginObject();
                    if (reader.hasNext()) {
                        name = reader.nextName();
                        if (name.equals("content")) {
                            parseContentData(reader, getFirstImage, isFavorite, newsItems, 0, section);
                        } else reader.skipValue();
                    }
                    reader.endObject();
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return newsItems;
    }

    /**
     * Fills newsItems in place, giving items sortOrder values offSet, offSet+1 and so on in array
     * order. Callers here pass 0. Any exception inside the array is logged and ends the loop;
     * items already added stay in the list.
     */
    private void parseContentData(JsonReader reader, boolean getFirstImage, boolean isFavorite, ArrayList<ContentItem> newsItems, int offSet, NewsSection section) {
        int rank = offSet;
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                // In first-image mode, items without an icon path are read and discarded. The
                // result is either one item or an empty list when no item has an icon.
                if (getFirstImage) {
                    ContentItem imageItem = parseFirstImage(reader);
                    if (!TextUtils.isEmpty(imageItem.getIconPath())) {
                        imageItem.setSectionId(section.mSectionId);
                        newsItems.add(imageItem);
                        // Skipping the remaining items ends the scan after the first item that has
                        // an icon path, leaving the reader positioned at the end of the array.
                        while (reader.hasNext()) {
                            reader.skipValue();
                        }
                    }
                } else {
                    ContentItem newsItem = parseContentItem(reader, isFavorite);
                    // Each item takes the section id of the section being loaded, replacing any id
                    // read from the item itself.
                    newsItem.setSectionId(section.mSectionId);
                    newsItem.setSortOrder(rank++);
                    newsItems.add(newsItem);
                }
            }
            reader.endArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one content response from the stream. On success it sets parseSuccess and returns the
     * list, which may be empty. On IOException or JSONException it returns null.
     */
    public ArrayList<ContentItem> parseContent(InputStream inputStream, boolean isFavorite,
                                               boolean getFirstImage, NewsSection section) {

        Utils.log("NetworkHelper", "parseContent");
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        try {
            ArrayList<ContentItem> newsItems = parseContentList(reader, isFavorite,
                    getFirstImage, section);
            parseSuccess = true;
            return newsItems;
        } catch (IOException | JSONException e) {
            Utils.log("NetworkHelper", "Error in parseContentList");
            e.printStackTrace();
        } finally {
            // Closes both the reader and the raw stream whether parsing succeeded or not, so
            // callers must not reuse inputStream afterwards.
            try {
                reader.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
