package com.calvabex.ads;

import android.text.TextUtils;

import com.calvabex.utils.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The preroll ads of a section: its "video_ads" JSON (NewsSection.mPrerollAdUrl), for example
 * {"google_code": "https://ads.example/vast?...", "google_audio_code": "...",
 * "google_ad_is_audio_video": "1"}. google_code is the video (IMA/VAST) ad tag, google_audio_code
 * the audio-only ad tag used for audio when the video tag fails, and google_ad_is_audio_video says
 * that the video tag also serves the audio player. Sections without their own JSON use the app's
 * "video_ad_url" config, which is such a JSON object or a plain ad tag URL.
 */
public class PrerollAdProperties {
    private final String mVideoAdCode;
    private final String mAudioAdCode;
    private final boolean mGoogleAdIsAudioVideo;

    private PrerollAdProperties(String videoAdCode, String audioAdCode, boolean googleAdIsAudioVideo) {
        mVideoAdCode = videoAdCode;
        mAudioAdCode = audioAdCode;
        mGoogleAdIsAudioVideo = googleAdIsAudioVideo;
    }

    /**
     * The section's preroll ads; the app's defaults when the section has none. Null when neither
     * names an ad tag, or when the section's JSON cannot be read.
     */
    public static PrerollAdProperties forSection(String sectionPrerollJson) {
        if (TextUtils.isEmpty(sectionPrerollJson) || sectionPrerollJson.trim().equals("null")) {
            return getDefaultProperties();
        }
        return parse(sectionPrerollJson);
    }

    /**
     * The app-wide preroll ads of the "video_ad_url" config; null when it is not set.
     */
    public static PrerollAdProperties getDefaultProperties() {
        String config = AppConfig.getVideoAdUrl();
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        if (config.trim().startsWith("{")) {
            return parse(config);
        }
        return new PrerollAdProperties(config.trim(), null, false);
    }

    private static PrerollAdProperties parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String video = object.optString("google_code", "");
            String audio = object.optString("google_audio_code", "");
            if (TextUtils.isEmpty(video) && TextUtils.isEmpty(audio)) {
                return null;
            }
            String audioVideo = object.optString("google_ad_is_audio_video", "0");
            return new PrerollAdProperties(video, audio, audioVideo.equals("1") || audioVideo.equalsIgnoreCase("true"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getVideoAdCode() {
        return mVideoAdCode;
    }

    public String getAudioAdCode() {
        return mAudioAdCode;
    }

    public boolean isGoogleAdIsAudioVideo() {
        return mGoogleAdIsAudioVideo;
    }
}
