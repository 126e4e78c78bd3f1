/*
 * Keeps the user's CCPA "do not sell" choice and turns it into ad privacy signals. setOptInPrefs
 * writes three values to the default shared preferences under gad_rdp, IABUSPrivacy_String and
 * cdns. getSettings, getRdpValue, getUSPrivacy and isDataSaleAllowed read those same keys back, so
 * the names must stay in step. sendDataRequestEmail gathers the Firebase ids asynchronously and
 * opens an email to the configured CCPA address. For a delete request it also queues a WorkManager
 * job whose CCPADataUploader posts the ids as JSON to the configured endpoint.
 */
package com.calvabex.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.calvabex.ads.AdvtIdHelper;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.mflib_common.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CCPAHelper {

    /**
     * Snapshot of the three stored privacy values as returned by getSettings; the fields are final
     * and set only through the constructor.
     */
    public static class Settings {
        public final int rdpValue;              // Set the personalized ad flag
        public final String iabValue;           // IAB privacy spec for Google ads
        public final String taboolaCdnsValue;   // Taboola cookie opt-out

        public Settings(int rdpValue, String iabValue, String taboolaCdnsValue) {
            this.rdpValue = rdpValue;
            this.iabValue = iabValue;
            this.taboolaCdnsValue = taboolaCdnsValue;
        }
    }

    /**
     * This stores the "do not sell" selection and the matching privacy values.
     * @param selection true - do not sell (opt out), false - opt in
     */
    public static void setOptInPrefs(boolean selection) {
        // These are the only two values this method writes under IABUSPrivacy_String, and
        // getUSPrivacy compares the stored value against the opt-out one.
        final String initialPrivacyValueForOptOut = "1YYN";
        final String initialPrivacyValueForOptIn = "1YNN";

        Context context = MFApp.getContext();
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Stored as the text "true" or "false", which getSettings hands back unchanged as the
        // Taboola value.
        e.putString("cdns", String.valueOf(selection));

        if (selection) {
            FBAnalytics.logEvent(new FBAnalytics.EventBuilder("CCPA")
                    .add(FBAnalytics.Param.CCPA_ITEM, "DNS ON")
                    .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                    .add(FBAnalytics.Param.PLATFORM, context.getResources().getString(R.string.platform))
                    .build());
            WhizGoogleAnalytics.logEvent("CCPA", "Selection", "DNS ON");
            e.putInt("gad_rdp", 1); // Set this as RDP = true (PREVENT app/site SDKs from data collection)
            e.putString("IABUSPrivacy_String", initialPrivacyValueForOptOut);
        } else {
            FBAnalytics.logEvent(new FBAnalytics.EventBuilder("CCPA")
                    .add(FBAnalytics.Param.CCPA_ITEM, "DNS OFF")
                    .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                    .add(FBAnalytics.Param.PLATFORM, context.getResources().getString(R.string.platform))
                    .build());
            WhizGoogleAnalytics.logEvent("CCPA", "Selection", "DNS OFF");
            e.putInt("gad_rdp", 0); // Set this as RDP = false (ALLOW app/site SDKs data collection)
            e.putString("IABUSPrivacy_String", initialPrivacyValueForOptIn);
        }
        // commit writes synchronously, so the getters see the new values as soon as this returns.
        e.commit();
    }

    public static void sendDataRequestEmail(Context context, boolean deleteData) {
        // Collect the Firebase ids first, then build the request
        FirebaseAnalytics.getInstance(MFApp.getContext()).getAppInstanceId().addOnCompleteListener(task1 -> {
            String fbAnalyticsId = task1.isSuccessful() ? task1.getResult() : "NOT FOUND";

            FirebaseInstallations.getInstance().getId().addOnCompleteListener(task2 -> {
                String fbInstallationId = task2.isSuccessful() ? task2.getResult() : "NOT FOUND";

                sendDataRequestEmail(fbAnalyticsId, fbInstallationId, context, deleteData);

                // The installation is deleted only after its id has been read and placed in the
                // request, so the request still carries the old id.
                if (deleteData) {
                    FirebaseInstallations.getInstance().delete().addOnSuccessListener(aVoid -> {
                        Log.i("MF", "Firebase data successfully deleted");
                    }).addOnFailureListener(e -> {
                        Log.i("MF", "ERROR deleting Firebase data...");
                        e.printStackTrace();
                    });
                }
            });
        });
    }

    private static void sendDataRequestEmail(String fbAnalyticsId, String fbInstallationId, Context context, boolean deleteData) {
        String emailTo = AppConfig.getCcpaEmail();
        String paperName = Utils.getAppName(context);
        String versionName = context.getString(R.string.appVersionString);
        String osReleaseVersion = Build.VERSION.RELEASE;
        String osDisplayVersion = Build.DISPLAY;
        String deviceMake = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;

        // The subject is "Delete My Data: " or "Request My Data: " followed by the app name.
        String emailSubject = (deleteData ? "Delete" : "Request") + " My Data: " + paperName;

        String pushKit = UserPrefs.getPushToken();
        // Each push token and analytics client id line is added only when its value is non-empty,
        // while both Firebase id lines are always present.
        String pushTokenText = TextUtils.isEmpty(pushKit) ? "" : "\nTokenFB: " + pushKit;
        String tokenUA = UserPrefs.getUAChannelID();
        String pushTokenUA = TextUtils.isEmpty(tokenUA) ? "" : "\nTokenUA: " + tokenUA;
        String gaid = WhizGoogleAnalytics.getClientId();
        String fidText = "\n\nFAID: " + fbAnalyticsId;
        String fiidText = "\n\nFIID: " + fbInstallationId;
        String adText = TextUtils.isEmpty(gaid) ? "" : "\nGAID: " + gaid;

        // A delete request also uploads the ids
        if (deleteData) {
            JSONObject data = new JSONObject();
            try {
                data.put("App Name", Utils.getAppName(context));
                data.put("App Version", context.getString(R.string.appVersionString));
                data.put("PubID", String.valueOf(Utils.getCurrentPubId()));
                data.put("TokenFB", pushKit); // TokenFB
                data.put("TokenUA", tokenUA);
                data.put("GAID", gaid); // Google Analytics client ID
                data.put("FAID", fbAnalyticsId); // Firebase Analytics ID
                data.put("FIID", fbInstallationId); // User's Firebase installation ID
                // CAU is true when either isCCPAAccpeted or isCCPADeviceInCA reports true.
                data.put("CAU", (UserPrefs.isCCPAAccpeted() || UserPrefs.isCCPADeviceInCA()));
            } catch (JSONException jsonException) {
                // A failing put is only printed, and the partly filled object is still handed on
                // for upload.
                jsonException.printStackTrace();
            }
            // The upload is handed off before the email is shown and is not waited on;
            // sendDataToWhiz may drop it depending on configuration.
            sendDataToWhiz(data);
        }

        String emailBody = "Hi,\n" +
                "I would like to " + (deleteData ? "DELETE" : "REVIEW") + " my data collected by " + paperName + ".\n\n" +
                "My zipcode: <enter your zipcode>\n\n" +
                "<--ENTER ANY OTHER FEEDBACK BELOW-->\n\n\n" +
                "<< APP INFORMATION BELOW. DO NOT MODIFY >>\n\n\n" +
                paperName + " Android Version: " + versionName +
                "\nSystem OS Version: " + osReleaseVersion + " (" + osDisplayVersion + ")" +
                "\nDevice Model: " + deviceMake + " (" + deviceModel + ")" +
                pushTokenText +
                pushTokenUA +
                fidText + fiidText + adText +
                "\nCAU: " + (UserPrefs.isCCPAAccpeted() || UserPrefs.isCCPADeviceInCA());

        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("CCPA")
                .add(FBAnalytics.Param.CCPA_ITEM, (deleteData ? "Delete" : "Request") + " My Data")
                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                .add(FBAnalytics.Param.PLATFORM, MFApp.getContext().getResources().getString(R.string.platform))
                .build());
        WhizGoogleAnalytics.logEvent("CCPA", "Selection",
                (deleteData ? "Delete" : "Request") + " My Data");

        // Build an intent..
        try {
            // findEmailIntent is tried first; a null result or any exception falls through to the
            // generic chooser below.
            Intent emailIntent = Utils.findEmailIntent(AppConfig.getCcpaEmail(), emailSubject, emailBody);
            if (emailIntent != null) {
                context.startActivity(emailIntent);
                // Returning here stops the chooser from also opening.
                return;
            }

        } catch (ActivityNotFoundException activityNotFound) {
            // No client
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // The mailto: data limits the chooser to apps that handle email.
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        context.startActivity(Intent.createChooser(intent, "Request My Data"));
    }

    private static void sendDataToWhiz(JSONObject ccpaData) {
        // CCPA Data End-point for Whiz
        if (AppConfig.isCCPAEnabled()) {
            // These keys must match the ones CCPADataUploader.doWork reads back.
            final String CCPADataParam = "CCPA-DATA";
            final String URLParam = "URL";

            if (!TextUtils.isEmpty(AppConfig.getCcpaDataUrl())) {
                // Building input data
                Data inputData = new Data.Builder()
                        .putString(URLParam, AppConfig.getCcpaDataUrl())
                        .putString(CCPADataParam, ccpaData.toString())
                        .build();

                // Define the message constraints. The network should be available for posting the data...
                Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();

                // WorkManager holds this one-time job until the device has a network connection,
                // then runs CCPADataUploader with the URL and JSON as input.
                OneTimeWorkRequest dataRequest = new OneTimeWorkRequest.Builder(CCPADataUploader.class)
                        .setConstraints(constraints)
                        .setInputData(inputData)
                        .build();

                WorkManager workManager = WorkManager.getInstance(MFApp.getContext());
                workManager.enqueue(dataRequest);
            }
        }
    }

    public static Settings getSettings() {
        // Returns null when CCPA is disabled, regardless of what is stored.
        if (!AppConfig.isCCPAEnabled())
            return null;

        // These defaults equal what setOptInPrefs(false) writes, so a user who never chose is
        // treated as opted in.
        final int defaultRdpValue = 0;
        final String defaultIabUsPrivacyValue = "1YNN";
        final String defaultTaboolaCdnsValue = String.valueOf(false);

        Context context = MFApp.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int rdpValue = prefs.getInt("gad_rdp", defaultRdpValue);
        String iabUsPrivacyValue = prefs.getString("IABUSPrivacy_String", defaultIabUsPrivacyValue);
        String taboolaCdnsValue = prefs.getString("cdns", defaultTaboolaCdnsValue);

        return new Settings(rdpValue, iabUsPrivacyValue, taboolaCdnsValue);
    }

    public static String getRdpValue() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MFApp.getContext());
        // Limit ad tracking on the device forces rdp=1 even when the stored choice is 0; the
        // result is a query-string fragment starting with "&".
        if (AdvtIdHelper.isLimitAdTrackingEnabled() || prefs.getInt("gad_rdp", 0) == 1)
            return "&rdp=1";

        return "&rdp=0";
    }

    public static String getUSPrivacy() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MFApp.getContext());
        // The opt-out string is returned when the advertising id is empty or equals the fixed id
        // compared here, or when the stored privacy string is the opt-out value; a missing
        // preference counts as opt-in.
        if (TextUtils.isEmpty(AdvtIdHelper.getAdId())
                || AdvtIdHelper.getAdId().equals("00000000-0000-0000-0000-000000000000")
                || prefs.getString("IABUSPrivacy_String", "1YNN").equals("1YYN"))
            return "&us_privacy=1YYN";

        return "&us_privacy=1YNN";
    }

    public static boolean isDataSaleAllowed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MFApp.getContext());
        // Reads only the stored choice. Unlike getRdpValue it ignores limit ad tracking, and a
        // missing value counts as allowed.
        return prefs.getInt("gad_rdp", 0) != 1;
    }

    // On the device upload of the CCPA data to the configured end-point
    public static class CCPADataUploader extends Worker {
        public CCPADataUploader(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            // Key names mirror those set in sendDataToWhiz.
            final String CCPADataParam = "CCPA-DATA";
            final String URLParam = "URL";

            // Input data is the CCPA data and the actual destination end-point.
            Data inputData = getInputData();
            String url = inputData.getString(URLParam);
            String postDataIngredients = inputData.getString(CCPADataParam);

            // The JSON text is sent as UTF-8 bytes in an application/json body.
            byte[] postData = postDataIngredients.getBytes(StandardCharsets.UTF_8);
            RequestBody body = RequestBody.create(postData,
                    MediaType.parse("application/json"));

            // Build the network client and the request...
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Type", "application/json")
                    .post(body)
                    .build();
            Response response = null;

            // Now try to post the data
            try {
                // execute blocks, which doWork allows because WorkManager runs it on a background
                // thread.
                response = client.newCall(request).execute();
                Utils.log("CCPADataUploader::" + response);
                // The response is closed right away; only its status code is used afterwards.
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only HTTP 200 counts as success. Any other status, or an IOException, returns
            // failure, which WorkManager does not retry.
            if (response != null && response.code() == 200)
                return Result.success();

            return Result.failure();
        }
    }


}
