/*
 * Fetches app data over HTTP and turns it into local state: the publication's section list,
 * per-section and gallery content, single pushed stories, a live-TV alert item, alert-table rows,
 * weather and a location/IP check. Plain fetches go through getInputStreamFromURL, which opens a
 * GET connection with fixed timeouts and optional Basic auth and hands back a buffered stream for
 * the XML, JSON or DOM parsers. Section lists and weather use OkHttp instead. Parsed results are
 * written to the database and to UserPrefs. Content downloads for one section id are serialized
 * through DownloadTracker, and a method that claims an id releases it in a finally block. Most
 * entry points return null or an empty value rather than throwing, so callers treat null as no
 * fresh data.
 */
package com.calvabex.network;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.activity.SplashScreenActivity;
import com.calvabex.alertbar.XmlDOMParser;
import com.calvabex.alerttable.AlertTableItem;
import com.calvabex.alerttable.JsonParserAlertTable;
import com.calvabex.database.ContentTable;
import com.calvabex.database.Database;
import com.calvabex.database.SectionTable;
import com.calvabex.debugutils.WhizDebugAnalytics;
import com.calvabex.loginmanager.LoginManager;
import com.calvabex.mflib_common.R;
import com.calvabex.model.WeatherDataModel;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.Constants;
import com.calvabex.utils.LocationManager;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;
import com.calvabex.weather.Weather;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helper class regarding network operations
 */
public class NetworkHelper {
    public static final int MAX_STORIES = 100;
    public static final int MAX_MEDIA_ITEMS = 100;
    /**
     * Milliseconds, applied as both the connect and the read timeout on the URLConnection paths. A
     * slow server can take up to 8 s to connect plus up to 8 s per blocking read. The OkHttp
     * clients built in this class keep OkHttp's own defaults.
     */
    public static final int CONNECTION_TIME_OUT = 8000;

    /**
     * Opens a GET on an https URL and sends the request at once: getResponseCode at the end
     * performs the round trip, so the returned connection is already connected and its status
     * known. A non-200 status is only logged, and the connection is still returned; the caller
     * finds out when reading. Any exception (bad URL, cast, timeout, I/O) is printed, and whatever
     * connection object exists so far is returned, which is null if creating it failed.
     */
    private static HttpsURLConnection createHTTPSConnection(String url, String username, String password) {
        HttpsURLConnection urlConnection = null;
        try {
            URL urlObj = new URL(url);
            urlConnection = (HttpsURLConnection) urlObj.openConnection();

            urlConnection.setConnectTimeout(CONNECTION_TIME_OUT);
            urlConnection.setReadTimeout(CONNECTION_TIME_OUT);
            urlConnection.setDoOutput(false);
            urlConnection.setDoInput(true);
            // Identifies the app by appending a suffix to the platform's default agent string.
            urlConnection.setRequestProperty("User-Agent", System.getProperty("http.agent") + " Whiz-App");
            urlConnection.setRequestMethod("GET");

            // This is a JVM-wide setting, not a per-connection one: once any fetch here runs,
            // every later HttpURLConnection in the process is affected.
            System.setProperty("http.keepAlive", "false");

            // Credentials go out preemptively as a Basic header. Both must be non-null, so passing
            // only one of them sends no auth at all.
            if (username != null && password != null) {
                String userCredentials = username + ":" + password;
                // NO_WRAP keeps the Base64 text on one line; a wrapped value would put a newline
                // inside the header. The bytes use the platform default charset, so "a:b" becomes
                // "Basic YTpi".
                String basicAuth = "Basic " + Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP);

                urlConnection.setRequestProperty("Authorization", basicAuth);
            }

            int responseCode = urlConnection.getResponseCode();
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                Utils.log(url + "\nHTTP Error " + responseCode + ": " + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return urlConnection;
    }

    /**
     * Same steps as createHTTPSConnection, but for plain http URLs. The timeouts, keep-alive
     * setting, auth header and status handling match the comments there.
     */
    private static HttpURLConnection createHTTPConnection(String url, String username, String password) {
        HttpURLConnection urlConnection = null;

        try {
            URL urlObj = new URL(url);
            urlConnection = (HttpURLConnection) urlObj.openConnection();

            urlConnection.setConnectTimeout(CONNECTION_TIME_OUT);
            urlConnection.setReadTimeout(CONNECTION_TIME_OUT);
            urlConnection.setDoOutput(false);
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("User-Agent", System.getProperty("http.agent") + " Whiz-App");
            urlConnection.setRequestMethod("GET");

            System.setProperty("http.keepAlive", "false");

            if (username != null && password != null) {
                String userCredentials = username + ":" + password;
                String basicAuth = "Basic " + Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP);

                urlConnection.setRequestProperty("Authorization", basicAuth);
            }

            int responseCode = urlConnection.getResponseCode();
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                Utils.log(url + "\nHTTP Error " + responseCode + ": " + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return urlConnection;
    }

    /**
     * Unauthenticated shortcut, used for feed, config and detector URLs.
     */
    private static BufferedInputStream getInputStreamFromURL(String url) {
        return getInputStreamFromURL(url, null, null);
    }

    /**
     * Chooses the connection class by the literal "https" prefix and wraps the response body in a
     * BufferedInputStream. getInputStream throws for error statuses such as 404 or 500, so a
     * failing request ends in the catch and null is returned; null therefore means no data. The
     * caller owns the returned stream, and the connection is not disconnected here.
     */
    private static BufferedInputStream getInputStreamFromURL(String url, String username, String password) {
        try {
            if (url.startsWith("https")) {
                HttpsURLConnection urlConnection = createHTTPSConnection(url, username, password);
                if (urlConnection != null) {
                    return new BufferedInputStream(urlConnection.getInputStream());
                }
            } else {
                HttpURLConnection urlConnection = createHTTPConnection(url, username, password);
                if (urlConnection != null) {
                    return new BufferedInputStream(urlConnection.getInputStream());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * reads the contents of an {@link InputStream} and creates a String.
     *
     * @param inputStream stream to read; it is closed afterwards
     * @param inputStreamLengthHintAsMaxBuffer typical size of the content being read. Length cannot be known as it is streaming. set to zero to use default Buffer size
     * @return the content read, or null on failure
     */
    protected static String readInputStream(final InputStream inputStream, final long inputStreamLengthHintAsMaxBuffer) {
        String resultStr = null;
        // Try-with-resources closes the caller's stream on every path. A null stream makes the
        // first read throw, so the method returns null for it.
        try (final InputStream inputStreamLocal = inputStream) {
            // The buffer is hint+1 bytes, or 65,536 (512*128) when the hint is zero or negative.
            // With the hint of 1024 used by the detector calls, the buffer is 1025 bytes.
            final int bufferSize = (int) (inputStreamLengthHintAsMaxBuffer > 0 ? inputStreamLengthHintAsMaxBuffer + 1 : 512 * 128);
            byte[] buffer = new byte[bufferSize];
            int offset = 0;
            while (true) {
                // Reads into the unused tail of the buffer. The loop ends when read returns -1 at
                // end of stream. It also ends on 0, which happens once the buffer is full, because
                // the requested length is then zero; anything past the buffer size is left unread.
                int readLastBytes = inputStreamLocal.read(buffer, offset, buffer.length - offset);
                if (readLastBytes <= 0) {
                    break;
                }
                offset += readLastBytes;
            }

            // Decodes only the bytes actually read, using the platform default charset.
            resultStr = new String(buffer, 0, offset);

        } catch (Exception e) {
            e.printStackTrace();
            Utils.log("readInputStream():failed...");
            return null;
        }

        return resultStr;
    }

    /**
     * Builds a client whose authenticator answers a server challenge. OkHttp calls it after a 401
     * response and retries with the Basic header added, so the first request goes out without
     * credentials, unlike the URLConnection path. A new client is built on every call.
     */
    public static OkHttpClient createAuthenticatedClient(String username, String password) {
        return new OkHttpClient.Builder()
                .authenticator(new Authenticator() {
                    @Override
                    public Request authenticate(Route route, Response response) throws IOException {
                        String credential = Credentials.basic(username, password);
                        return response.request().newBuilder()
                                .header("Authorization", credential)
                                .build();
                    }
                })
                .build();
    }

    /**
     * Downloads the publication's section list, at most once per two hours unless immediateRefresh
     * is set. It returns one of three things: the result of Database.saveSectionsAsync for a
     * freshly parsed list; the stored list from SectionTable when the server copy is unchanged; or
     * null when throttled, when parsing yields nothing, or on any failure.
     */
    public static ArrayList<SectionTable.Section> getSections(Context context, boolean immediateRefresh) {
        BufferedInputStream inputStream = null;

        long lastUpdatedTimeStamp = UserPrefs.getConfigLastUpdated();
        // Throttle: INTERVAL_HOUR * 2 is 7,200,000 ms. If the config was last fetched 90 minutes
        // ago and immediateRefresh is false, the difference of 5,400,000 is below the limit, and
        // null is returned without a request. A stored value of 0 means never fetched and skips
        // the check.
        if (!immediateRefresh && lastUpdatedTimeStamp > 0) {
            long now = new Date().getTime();
            if ((now - lastUpdatedTimeStamp) < (AlarmManager.INTERVAL_HOUR * 2)) {
                return null;
            }
        }

        String id = Utils.getCurrentPubId() + "";
        // The id is appended to the publication path, followed by limit=0 and the device/version
        // query from getAnalyticsData.
        String sectionUrl = RemoteConfig.getString("BaseUrl") + "publication/" + id + "?limit=0&" + getAnalyticsData(context);
        Log.d("MF", sectionUrl);
        Request request = new Request.Builder().url(sectionUrl).build();

        try {
            OkHttpClient client = createAuthenticatedClient("YOUR_USERNAME", "YOUR_PASSWORD");
            // execute blocks the calling thread until the response arrives, so this method cannot
            // run on Android's main thread, which forbids network I/O.
            Response response = client.newCall(request).execute();
            Utils.log("getSections()::" + response);

            String lastModifiedTimeBye = response.header("Last-Modified");

            //convert value to long, to never fail in comparison later..
            long lastModified = -1;
            if (lastModifiedTimeBye != null) {
                try {
                    // Only a purely numeric header parses. An HTTP date string throws here, and
                    // lastModified stays -1.
                    lastModified = Long.parseLong(lastModifiedTimeBye);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            int currentVersion = Utils.getAppVersionCode(context);
            int lastVersion = UserPrefs.getLastModifiedVersion();
            // Starts as true, so any change of app version code forces a re-parse whatever the
            // header says.
            boolean isUpdateNeeded = Boolean.TRUE;

            Log.d("createConnection()", "LastVersion: " + lastVersion + " / CurrentVersion: " + currentVersion);
            if (currentVersion == lastVersion) {
                long lastSavedTimeStamp = UserPrefs.getLastModified();

                Log.d("createConnection()", "Last-Modified: " + lastModified + " / Last-Saved: " + lastSavedTimeStamp);
                // With the same build, an update happens only when the header value differs from
                // the stored one. For example, stored 1700 and header 1700 give false, and the
                // stored list is used. A missing header gives -1, which matches a stored -1 and
                // also skips the update.
                isUpdateNeeded = (lastModified != lastSavedTimeStamp);
            }

            InputStream inputs = null;
            if (response.body() != null) {
                inputs = response.body().byteStream();
            }
            // Wraps the OkHttp body stream. The finally block closes this wrapper on every path
            // that created it.
            inputStream = (inputs != null ? new BufferedInputStream(inputs) : null);
            if (isUpdateNeeded) {
                if (inputStream != null) {
                    ArrayList<SectionTable.Section> listSections;

                    //parse and save to database...
                    JsonParser parser = new JsonParser();
                    // The parser consumes the stream and produces the section list. Saving happens
                    // below, only when the list is non-empty.
                    listSections = parser.parseSections(context, inputStream);

                    // A null or empty parse leaves the stored Last-Modified value and version
                    // untouched, so the next call downloads and compares again instead of trusting
                    // this response.
                    if (listSections != null && !listSections.isEmpty()) {
                        //save fetch-time
                        UserPrefs.setLastModified(lastModified);
                        UserPrefs.setLastModifiedVersion(currentVersion);
                        UserPrefs.setConfigLastUpdated(new Date().getTime());
                        LoginManager.reLogin(context);

                        return Database.saveSectionsAsync(listSections);
                    }
                }
            } else {
                // The server copy is unchanged: the body is not parsed, and the sections already
                // in SectionTable are returned after re-login.
                LoginManager.reLogin(context);
                return SectionTable.getInstance().getSectionList(-1, "\"order\"");

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // On the very first run, the config time is stamped even when the fetch failed, so a
            // non-forced call within the next two hours returns null early. This also runs on the
            // successful return paths.
            if (lastUpdatedTimeStamp == 0) {
                UserPrefs.setConfigLastUpdated(new Date().getTime());
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Reached only after a failure or an empty parse. The toast appears only on the splash
        // screen and only when the cache flag in UserPrefs is set.
        if (context instanceof MFFragmentActivity) {
            MFFragmentActivity activity = (MFFragmentActivity) context;
            if ((context instanceof SplashScreenActivity) && UserPrefs.isCacheAvilable()) {
                activity.showToastOnUiThread("Error fetching data from server. Loading app with cached data...");
            }
        }
        return null;
    }

    /**
     * Intended to get content to fill in the contents for sections
     *
     * @param context
     * @param section
     * @return list of lite content items, or null on failure
     */
    public static ArrayList<ContentTable.ContentItem> getSectionContents(Context context, SectionHandler.NewsSection section, boolean refresh) {
        // Regular sections go through getContents with isGallery false, which selects the
        // category/<id> JSON fallback.
        return getContents(context, section, false);
    }

    /**
     * Intended to get content to fill in the contents for Galleries(not section)
     *
     * @param context
     * @param parentId - not used
     * @param sectionId - section id
     * @return list of lite content items, or null on failure
     */
    public static ArrayList<ContentTable.ContentItem> getGalleryContents(Context context,long parentId,long sectionId) {
        // Only the id is filled in; every other field keeps the NewsSection defaults. isGallery
        // true makes getContents use the category?parent_id=<id> fallback URL and the gallery
        // delete when saving.
        SectionHandler.NewsSection section = new SectionHandler.NewsSection();
        section.mSectionId = (int)sectionId;
        return getContents(context, section, true);
    }

    /**
     * Finds an icon for a section of type 2 by fetching its content and returning the first item
     * whose icon path is non-empty. Returns "" when content was fetched but no item has an icon.
     * Returns null when offline, when the type is not 2, when a download of the same section id is
     * already running, or on an exception. Nothing is saved to the database here.
     */
    public static String getSectionImage(Context context, SectionHandler.NewsSection section, boolean isGallery) {
        if (!isNetworkConnected(context, true)) {
            return null;
        }

        if (section.mSectionType != 2) {
            return null;
        }

        // Claims the section id. The finally below releases it on every later path, including the
        // early return from inside the loop.
        if (!DownloadTracker.startDownload(section.mSectionId)) {
            Log.d("NetworkHelper", "Download already in progress for section " + section.mLabel);
            return null;
        }

        String iconPath = "";
        ArrayList<ContentTable.ContentItem> listContent = null;
        try {
            boolean useInAppParsing = AppConfig.useInAppParsing();
            // Operator precedence groups this as (url set and (in-app parsing or search section))
            // or breaking news, so the breaking-news section always enters the XML attempt.
            if (section.mUrl != null && (useInAppParsing || section.mSectionId == SectionHandler.NewsSection.SEARCH_SECTION_ID)
                    || section.mSectionId == SectionHandler.NewsSection.BREAKING_NEWS_SECTION_ID) {
                try {
                    String sectionUrl = section.mUrl;
                    if (section.mSectionId == SectionHandler.NewsSection.SEARCH_SECTION_ID) {
                        // Search sections carry the query in mSearchTerm, appended as-is to the
                        // url.
                        sectionUrl += section.mSearchTerm;
                    }
                    Utils.log(sectionUrl);

                    BufferedInputStream inStream = getInputStreamFromURL(sectionUrl);
                    if (inStream != null) {
                        XmlParserHomePage parser = new XmlParserHomePage();
                        listContent = parser.parseContent(inStream, section);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            //check for fallback
            if (listContent == null && section.mSectionId != SectionHandler.NewsSection.SEARCH_SECTION_ID && section.mSectionId != SectionHandler.NewsSection.BREAKING_NEWS_SECTION_ID) {
                String url = "";
                if (isGallery) {
                    url = RemoteConfig.getString("BaseUrl") + "category?parent_id=" + section.mSectionId
                            + "&" + getAnalyticsData(context);
                } else {
                    url = RemoteConfig.getString("BaseUrl") + "category/" + section.mSectionId + "?"
                            + getAnalyticsData(context);
                }

                Utils.log("Json fallback: " + url);
                try {
                    // The JSON endpoint gets Basic credentials sent up front. The stream may be
                    // null here; any exception from parsing it is caught below and leaves
                    // listContent null.
                    BufferedInputStream inStream = getInputStreamFromURL(url, "YOUR_USERNAME", "YOUR_PASSWORD");

                    JsonParser parser = new JsonParser();
                    listContent = parser.parseContent(inStream, isGallery, true, section);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (listContent != null) {
                for (int index = 0; index < listContent.size(); index++) {
                    if (!TextUtils.isEmpty(listContent.get(index).getIconPath())) {
                        iconPath = listContent.get(index).getIconPath();
                        return iconPath;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            DownloadTracker.finishDownload(section.mSectionId);
        }

        return iconPath;
    }

    /**
     * Queries the detector endpoint, stores its "ca" flag in UserPrefs and its "ip" value in
     * MFApp. Only a fully parsed response returns early. Every other outcome falls through to the
     * false default below: offline, no stream, unreadable body, non-JSON text or a missing key. If
     * "ca" was stored but "ip" is missing, the flag is overwritten with false.
     */
    public static void detectCcpaDeviceLocation(Context context) {
        try {
            if (isNetworkConnected(context, true)) {
                String url = AppConfig.getCcpaDetectorUrl();
                BufferedInputStream inputStream = getInputStreamFromURL(url);
                if (inputStream != null) {
                    // 1024 is the size hint, so at most 1025 bytes of the response are read.
                    String response = readInputStream(inputStream, 1024);
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean isDeviceInCA = jsonObject.getBoolean("ca");
                        UserPrefs.setIsCCPADeviceInCA(isDeviceInCA);
                        MFApp.ccpaDetectorIPAddress = jsonObject.getString("ip");
                        return; // return from here: from detection
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // detection failed: assume the device is not in CA
        UserPrefs.setIsCCPADeviceInCA(false);
    }

    /**
     * Shared worker for section and gallery downloads. It tries the section's own XML feed first
     * when allowed and falls back to the JSON category endpoint. It then returns lightweight
     * copies of the items while a background thread replaces the stored content for that section.
     * Returns null when the section is null, already downloading, offline, or when an exception
     * escapes the try body; otherwise it returns a list that is empty if nothing was fetched.
     */
    private static ArrayList<ContentTable.ContentItem> getContents(Context context, SectionHandler.NewsSection section, boolean isGallery) {
        if (section == null) {
            return null;
        }

        // The claim comes before the network check, so the offline branch below must release the
        // id itself: the try/finally that normally does so has not been entered yet.
        if (!DownloadTracker.startDownload(section.mSectionId)) {
            Log.d("NetworkHelper", "Download already in progress for section " + section.mLabel);
            return null;
        }


        if (!isNetworkConnected(context, true)) {
            DownloadTracker.finishDownload(section.mSectionId);
            return null;
        }

        try {

            boolean useInAppParsing = AppConfig.useInAppParsing();
            String sectionUrl;
            // Search and breaking-news sections never use the JSON fallback.
            boolean jsonFallbackAvailable = (section.mSectionId != SectionHandler.NewsSection.SEARCH_SECTION_ID
                    && section.mSectionId != SectionHandler.NewsSection.BREAKING_NEWS_SECTION_ID);
            boolean isSuccess = false;
            ArrayList<ContentTable.ContentItem> listContent = null;

            // The XML path is taken when the section has a url and either in-app parsing is on or
            // no fallback exists. Sections without a fallback therefore always try XML if they
            // have a url.
            if (section.mUrl != null && (useInAppParsing || !jsonFallbackAvailable)) {

                try {
                    WhizDebugAnalytics.logEvent("DownloadSectionContent",
                            new String[]{
                                    "Section", section.mLabel,
                                    "Section Url", section.mUrl,
                                    "JSON fallback", "NO"
                            });

                    sectionUrl = section.mUrl;
                    if (section.mSectionId == SectionHandler.NewsSection.SEARCH_SECTION_ID) {
                        sectionUrl += section.mSearchTerm;
                    }

                    String parsedUrl = Utils.replaceMacros(MFApp.getContext(), sectionUrl, "");
                    if (section.mParserType.equals(Constants.ZEAM)) {
                        // join blocks this thread until the location lookup completes. A null
                        // location sends the url without lat/lng.
                        CompletableFuture<Location> future = LocationManager.fetchLocationAsync(context);
                        Location location = future.join();

                        if (location != null) {
                            parsedUrl += "&lat=" + location.getLatitude() + "&lng=" + location.getLongitude();
                        }
                    }

                    Utils.log(parsedUrl);
                    Log.d("MF", "Section Url: " + parsedUrl);
                    BufferedInputStream inStream = getInputStreamFromURL(parsedUrl);
                    if (inStream != null) {
                        XmlParser parser = new XmlParser();
                        listContent = parser.parseContent(inStream, section);
                        isSuccess = parser.isParseSuccess();
                        if (isSuccess) {
                            // A successful XML parse disables the fallback even if the parser
                            // returned a null list.
                            jsonFallbackAvailable = false;
                        }
                    } else {
                        isSuccess = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    WhizDebugAnalytics.logEvent("DownloadSectionContent",
                            new String[]{"Error", ex.getMessage(),
                                    "Section", section.mLabel,
                                    "Section Url", section.mUrl,
                                    "JSON fallback", "NO"
                            });
                }
            }

            //check for fallback
            if (listContent == null && jsonFallbackAvailable) {
                sectionUrl = "";
                // ZEAM sections reuse their own url for the fallback. Others use
                // category?parent_id=<id> for galleries or category/<id> otherwise, both with the
                // analytics query; id 42 gives BaseUrl + "category/42?device=android&version=...".
                if (section.mParserType.equals(Constants.ZEAM)) {
                    sectionUrl = section.mUrl;
                } else if (isGallery) {
                    sectionUrl = RemoteConfig.getString("BaseUrl") + "category?parent_id=" + section.mSectionId
                            + "&" + getAnalyticsData(context);
                } else {
                    sectionUrl = RemoteConfig.getString("BaseUrl") + "category/" + section.mSectionId + "?"
                            + getAnalyticsData(context);
                }

                String parsedUrl = Utils.replaceMacros(MFApp.getContext(), sectionUrl, "");
                if (section.mParserType.equals(Constants.ZEAM)) {
                    CompletableFuture<Location> future = LocationManager.fetchLocationAsync(context);
                    Location location = future.join();

                    if (location != null) {
                        parsedUrl += "&lat=" + location.getLatitude() + "&lng=" + location.getLongitude();
                    }
                }
                WhizDebugAnalytics.logEvent("DownloadSectionContent",
                        new String[]{
                                "JSON Fallback", "TRUE",
                                "Section", section.mLabel,
                                "Section Url", section.mUrl,
                                "Fallback Url", parsedUrl
                        });

                Utils.log("Json fallback: " + parsedUrl);
                Log.d("MF", "Section Url (JSON): " + parsedUrl);
                try {
                    BufferedInputStream inStream = getInputStreamFromURL(parsedUrl, "YOUR_USERNAME", "YOUR_PASSWORD");
                    JsonParser parser = new JsonParser();
                    // The stream may be null. isSuccess now takes the JSON parser's verdict and
                    // replaces any value left from the XML attempt.
                    listContent = parser.parseContent(inStream, isGallery, false, section);
                    isSuccess = parser.isParseSuccess();
                } catch (Exception ex) {
                    WhizDebugAnalytics.logEvent("DownloadSectionContent",
                            new String[]{"Error", ex.getMessage(),
                                    "JSON Fallback", "TRUE",
                                    "Section", section.mLabel,
                                    "Section Url", section.mUrl,
                                    "Fallback Url", parsedUrl
                            });
                    ex.printStackTrace();
                }
            }

            // Turns a successful but empty parse into an empty list, so the save thread below
            // still runs and clears the section's stored items. A failed fetch keeps null, starts
            // no thread and leaves the stored content in place.
            if (isSuccess && listContent == null) {
                listContent = new ArrayList<>(0);
            }

            // copy parsed data into lite versions
            ArrayList<ContentTable.ContentItem> listMiniContents = new ArrayList<>(0);
            if (listContent != null) {
                for (int index = 0; index < listContent.size(); index++) {
                    // Search and breaking-news items are re-tagged with those sections' fixed ids,
                    // so they are stored under them rather than under the id the parser set.
                    if (section.mSectionId == SectionHandler.NewsSection.SEARCH_SECTION_ID) {
                        listContent.get(index).setSectionId(SectionHandler.NewsSection.SEARCH_SECTION_ID);
                    } else if (section.mSectionId == SectionHandler.NewsSection.BREAKING_NEWS_SECTION_ID) {
                        listContent.get(index).setSectionId(SectionHandler.NewsSection.BREAKING_NEWS_SECTION_ID);
                    }

                    // Callers receive mini copies, while the full parsed items go to the database.
                    ContentTable.ContentItem mini = ContentTable.ContentItem.createMiniCopy(listContent.get(index));
                    listMiniContents.add(mini);
                }

                final ArrayList<ContentTable.ContentItem> tempContentList = listContent;

                //save all parsed data in a separate thread
                Thread thread = new Thread("Database.saveContent()") {
                    public void run() {
                        if (isGallery) {
                            ContentTable.getInstance().deleteGalleryContent(section.mSectionId);
                        } else {
                            ContentTable.getInstance().deleteSectionContent(section.mSectionId);
                        }

                        if (Database.saveContent(tempContentList)) {
                            long now = new Date().getTime();
                            SectionTable.getInstance().setLastUpdated(section.mSectionId, now);
                        }
                    }
                };

                thread.start();
            }

            // Always non-null here, and empty when both paths failed.
            return listMiniContents;
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            DownloadTracker.finishDownload(section.mSectionId);
        }

        return null;
    }

    public static ContentTable.ContentItem getSingleStoryPushContent(Context context, SectionHandler.NewsSection section, String url) {
        // Looks up the story whose uri equals url in the section's feed.
        return getSingleStoryPushContent(context, section, url, false);

    }

    public static ContentTable.ContentItem getSingleStoryPushContent(Context context, SectionHandler.NewsSection section) {
        // Takes the first item of the section's feed.
        return getSingleStoryPushContent(context, section, null, true /*take first*/);
    }

    /**
     * Fetches and parses the section's XML feed and picks one item. It deletes the stored copy of
     * that item by asset and section id, then saves the whole parsed list synchronously. With
     * takeFirst false the match is by uri, so a null url matches nothing and null is returned;
     * with a non-empty url the uri match is used even when takeFirst is true. Returns null when
     * offline, when nothing parses, when nothing matches, or on an exception.
     */
    private static ContentTable.ContentItem getSingleStoryPushContent(Context context, SectionHandler.NewsSection section, String url, boolean takeFirst) {
        if (!MFApp.isOnline())
            return null;

        ContentTable.ContentItem contentItem;
        try {
            Utils.log(section.mUrl);
            // The feed always comes from section.mUrl; the url argument only selects an item.
            BufferedInputStream inStream = getInputStreamFromURL(section.mUrl);
            ArrayList<ContentTable.ContentItem> listContent = null;
            if (inStream != null) {
                XmlParser parser = new XmlParser();
                listContent = parser.parseContent(inStream, section);
            }

            if (listContent != null && !listContent.isEmpty()) {
                if ((url != null && !url.isEmpty()) || !takeFirst) {
                    contentItem = null;

                    for (ContentTable.ContentItem item : listContent) {
                        if (item.getUri().equals(url)) {
                            contentItem = item;
                            break;
                        }
                    }
                } else {
                    contentItem = listContent.get(0);
                }

                if (contentItem != null) {
                    // Removes the existing row for this story before saveContent writes the whole
                    // list.
                    ContentTable.getInstance().delete(contentItem.getAssetId(), contentItem.getSectionID());
                    Database.saveContent(listContent);
                    return contentItem;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the live-video feed and maps only its first <item> element: description becomes the
     * url, title the title and link the share url. Returns null when the feed has no item or on
     * any exception.
     */
    public static ContentTable.ContentItem getAlertBarLiveTVFeed(Context context) {

        ContentTable.ContentItem contentItem = null;
        try {
            BufferedInputStream inputStream = getInputStreamFromURL(AppConfig.getLiveVideoUrl());
            XmlDOMParser parser = new XmlDOMParser();

            NodeList nl = parser.getDocument(inputStream).getElementsByTagName("item");
            if (nl != null && nl.getLength() > 0) {
                Utils.log("live tv feed NOT empty");
                contentItem = new ContentTable.ContentItem();

                Element e = (Element) nl.item(0);
                contentItem.setUrl(parser.getValue(e, "description"));
                contentItem.setTitle(parser.getValue(e, "title"));
                contentItem.setShareUrl(parser.getValue(e, "link"));

                String paid = parser.getValue(e, "paid");
                // Any non-empty value other than "0" marks the item as paid: "1" or "yes" sets it,
                // while "0" or an empty value leaves the default.
                if (!StringUtils.isEmpty(paid) && !paid.equals("0")) {
                    contentItem.setIsPaid(true);
                }

                return contentItem;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Fetches alerts contents from JSON and parse them into {@link AlertTableItem}
     *
     * @param context
     * @return parsed alert items, empty on failure
     */
    public static ArrayList<AlertTableItem> getAlertsTableFeed(Context context) {
        // Starts as an empty list, so a failure returns an empty list rather than null.
        ArrayList<AlertTableItem> alertTableItems = new ArrayList<>();
        try {
            BufferedInputStream inputStream = NetworkHelper.getInputStreamFromURL(AppConfig.getAlertTableUrl());
            // A failed fetch gives a null stream, which readInputStream turns into null. The
            // default 65,536-byte buffer bounds how much JSON is read.
            String dataJson = NetworkHelper.readInputStream(inputStream, 0);
            if (!TextUtils.isEmpty(dataJson)) {
                alertTableItems = JsonParserAlertTable.parseAlertTableData(dataJson);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return alertTableItems;

    }

    /**
     * Fetches a JSON and returns its text value as response
     *
     * @param url
     * @return response text, or null on failure
     */
    public static String getDataAsString(String url) {
        // Checks connectivity without a toast, because there is no activity context here. Returns
        // null when offline, when the fetch fails, or when reading fails.
        if (!isNetworkConnected(MFApp.getContext(), false))
            return null;

        ArrayList<AlertTableItem> alertTableItems = new ArrayList<>();
        String dataJson = null;
        try {
            BufferedInputStream inputStream = NetworkHelper.getInputStreamFromURL(url);
            dataJson = NetworkHelper.readInputStream(inputStream, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return dataJson;
    }

    /**
     * Loads weather asynchronously and reports through the listener, which OkHttp calls on its own
     * callback thread, not the UI thread. When offline, or when no usable url exists,
     * onErrorInWeatherLoad is called synchronously before returning.
     */
    public static void getWeather(Context context, String _url, String zipCode,
                                  final Weather.OnWeatherLoadedListner onWeatherLoadedListener) {
        if (!isNetworkConnected(context, false)) {
            if (onWeatherLoadedListener != null) {
                onWeatherLoadedListener.onErrorInWeatherLoad();
            }
            return;
        }

        try {
            final String zip;
            String url;

            url = AppConfig.getWeatherUrl();

            // Zip precedence: the argument first, then the user's saved default location, then the
            // app-wide zip from AppConfig.
            if (TextUtils.isEmpty(zipCode)) {
                zip = (TextUtils.isEmpty(UserPrefs.getDefaultWeatherLocation()) ?
                        AppConfig.getZipCode() :
                        UserPrefs.getDefaultWeatherLocation());
            } else {
                zip = "" + zipCode;
            }

            // An explicit _url is used verbatim and gets no zip query. Otherwise the configured
            // url must be non-empty and not the literal text "null"; a configured ".../weather"
            // with zip 12345 becomes ".../weather?zip_code=12345".
            if (TextUtils.isEmpty(_url)) {
                if (StringUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
                    if (onWeatherLoadedListener != null) {
                        onWeatherLoadedListener.onErrorInWeatherLoad();
                    }
                    return;
                }

                url += "?zip_code=" + zip;
            } else {
                url = _url;
            }

            Log.d("MFDEBUG", "NetworkHelper::getWeather(): " + url);
            // Effectively final copies: url is reassigned above, so the lambda cannot capture it
            // directly.
            String finalUrl = url;
            String finalZip = zip;
            // The extra thread only builds the request and enqueues the call. enqueue returns at
            // once, and OkHttp runs the request on its own threads.
            new Thread(()-> {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(finalUrl)
                            .build();

                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, java.io.IOException e) {
                            if (onWeatherLoadedListener != null) {
                                onWeatherLoadedListener.onErrorInWeatherLoad();
                            }

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                // A successful response with a null body calls neither listener
                                // method.
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        String data = response.body().string();
                                        TypeToken<WeatherDataModel> weatherDataModelType = new TypeToken<WeatherDataModel>() {
                                        };
                                        WeatherDataModel model = new Gson().fromJson(data, weatherDataModelType.getType());
                                        // A non-numeric zip makes parseInt throw. The catch below
                                        // then reports an error to the listener.
                                        model.setZip_code(Integer.parseInt(finalZip));
                                        if (onWeatherLoadedListener != null) {
                                            onWeatherLoadedListener.onWeatherLoaded(model);
                                        }
                                    }
                                } else {
                                    System.out.println("Test: Result: " + response.message());
                                    // Non-2xx: the unread body is closed before the error is
                                    // reported.
                                    response.close();
                                    if (onWeatherLoadedListener != null) {
                                        onWeatherLoadedListener.onErrorInWeatherLoad();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                if (onWeatherLoadedListener != null) {
                                    onWeatherLoadedListener.onErrorInWeatherLoad();
                                }
                            }
                        }
                    });
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }).start();
        } catch (Exception e) {
            Log.e("Exception", "failed to load weather");
            e.printStackTrace();

            if (onWeatherLoadedListener != null) {
                onWeatherLoadedListener.onErrorInWeatherLoad();
            }
        }
    }

    /**
     * returns true is network is connected, false otherwise
     *
     * @param context
     * @param showToast shows a toast on failure when the context is an {@link MFFragmentActivity}
     * @return true if any network is connected or connecting
     */
    public static boolean isNetworkConnected(Context context, boolean showToast) {
        // Checks the active network first. If it is not connected or connecting, every known
        // network is scanned, so a connected secondary network still counts. Connecting also
        // counts, so a request can still fail right after true is returned.
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isConnectedOrConnecting()) {
                return true;
            } else {
                Network[] networks = connectivityManager.getAllNetworks();
                for (Network network : networks) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached when no network qualifies or the lookup threw. The toast needs an
        // MFFragmentActivity context; any other context just gets false.
        if (showToast) {
            if (context instanceof MFFragmentActivity) {
                ((MFFragmentActivity) context).showToastOnUiThread("Cannot connect to internet. Please try again later...");
            }
        }

        return false;
    }

    /**
     * Looks only at the active network, unlike isNetworkConnected. Returns false when offline or
     * on failure.
     */
    public static boolean isOnWiFi() {
        try {
            ConnectivityManager cm = (ConnectivityManager) MFApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return netInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Returns a query fragment with no leading separator; callers add the ? or & themselves. The
     * version comes from the appVersionString resource.
     */
    static String getAnalyticsData(Context context) {
        return "device=android&version=" + context.getString(R.string.appVersionString);
    }

    /**
     * Uses the same detector endpoint as detectCcpaDeviceLocation, but reads only the "ip" field
     * and stores nothing. Returns "" when offline or on any failure, and never null, because
     * getString throws rather than returning null.
     */
    public static String getISPIP() {
        String ipAddress = "";

        try {
            if (MFApp.isOnline()) {
                String url = AppConfig.getCcpaDetectorUrl();

                BufferedInputStream inputStream = getInputStreamFromURL(url);
                if (inputStream != null) {
                    String response = readInputStream(inputStream, 1024);
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        ipAddress = jsonObject.getString("ip");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ipAddress;
    }
}
