package com.calvabex.start;

import feedserver.FeedServer;

import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A small feed folder in the JSON formats (publication/1 with its categories, category/{id} with a
 * section's items), for item and section types that RSS can't express, served by the feed stand-in.
 */
public final class JsonFeed {

    private JsonFeed() {
    }

    /** A category with every key the section parser needs; an empty parser_type makes the app read category/{id}. */
    public static String category(int id, String atype, String label, String uri) {
        return "{\"id\":" + id + ",\"orderflag\":" + id + ",\"parent_id\":\"0\",\"my_mf\":\"1\",\"use_feature_story\":\"1\","
                + "\"prod_code\":\"\",\"name\":\"" + label + "\",\"label\":\"" + label + "\",\"ipad_label\":\"" + label + "\","
                + "\"banner_ad_code\":\"\",\"banner_ad_width\":0,\"banner_ad_height\":0,\"atype\":\"" + atype + "\","
                + "\"parser_type\":\"\",\"uri\":\"" + uri + "\",\"device\":\"both\",\"ipad_catorder\":" + id + ",\"ipadtemplate\":\"\","
                + "\"inline_ad_frequency\":\"0\",\"icon_uri\":\"\",\"video_chat\":\"\",\"info\":\"\",\"extra\":\"\"}";
    }

    /** A free item of the given type (story, gallery, audio, video) with its media JSON array. */
    public static String item(int id, String type, String title, String uri, String media) {
        return "{\"id\":" + id + ",\"assetid\":\"a" + id + "\",\"uri\":\"" + uri + "\",\"title\":\"" + title + "\","
                + "\"description\":\"" + title + "\",\"pub_date\":\"2024-01-05 14:30:00\",\"icon_uri\":\"\",\"paid\":0,"
                + "\"type\":\"" + type + "\",\"media\":" + media + "}";
    }

    public static String media(String type, String url, String caption) {
        return "{\"type\":\"" + type + "\",\"media\":\"" + url + "\",\"thumbnail\":\"" + url + "\",\"caption\":\"" + caption + "\"}";
    }

    /** Writes publication/1 (with {@code config}, led by samples/feed's app colour, and the categories) and
     * category/{id} for each id/items pair. */
    public static void write(Path folder, String config, String[] categories, Object... idsAndItems) throws IOException {
        String colored = "{\"app_color_scheme\":\"#1a5b94\"" + ("{}".equals(config) ? "}" : "," + config.substring(1));
        put(folder, "publication/1", "{\"response\":{\"config\":" + colored + ",\"categories\":[" + String.join(",", categories) + "]}}");
        for (int i = 0; i < idsAndItems.length; i += 2) {
            put(folder, "category/" + idsAndItems[i], "{\"response\":{\"content\":[" + String.join(",", (String[]) idsAndItems[i + 1]) + "]}}");
        }
    }

    /** Copies samples/feed into the folder, its publication's config led by the given keys ({@code "k": v,} each). */
    public static void sampleWithConfig(Path folder, String configKeys) throws IOException {
        Path sample = Path.of("samples/feed");
        Files.copy(sample.resolve("news.rss"), folder.resolve("news.rss"));
        Files.copy(sample.resolve("sports.rss"), folder.resolve("sports.rss"));
        put(folder, "publication/1", Files.readString(sample.resolve("publication/1"))
                .replace("\"config\": {", "\"config\": {" + configKeys));
    }

    private static void put(Path folder, String name, String text) throws IOException {
        Files.createDirectories(folder.resolve(name).getParent());
        Files.write(folder.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves the folder on 8080, the app's default BaseUrl, waiting while another test run holds the port. */
    public static FeedServer serve(Path folder) throws IOException, InterruptedException {
        for (int attempt = 0; ; attempt++) {
            try {
                return FeedServer.start(folder, 8080);
            } catch (BindException e) {
                if (attempt == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }
}
