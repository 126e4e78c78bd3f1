/*
 * Turns a tapped notification into the launch of the right screen. onCreate installs the splash
 * screen, sets up remote config and analytics, and records the subscriber status. It then hands
 * the starting intent to handlePushNotification on a background thread. That method reads a
 * PushData object from the "PUSH-DATA" extra and dispatches on its pushType to a handler that
 * builds the target intent. Some handlers rewrite pushType and reroute: a content push can become
 * a podcast, video, article, single-story or webkit push, and a single-article push becomes an
 * article or webkit push. Every path ends either in finish or in launchTarget, which adds the
 * shared extras, starts the target, logs the opened event and finishes this activity.
 */
package com.calvabex.pushnotification;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.splashscreen.SplashScreen;

import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.activity.StoryViewActivity;
import com.calvabex.activity.WebkitActivity;
import com.calvabex.analytics.AnalyticsManager;
import com.calvabex.database.ContentTable;
import com.calvabex.exoplayer.VideoPlayerActivity;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.stations.Station;
import com.calvabex.stations.StationsModel;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;

import java.util.ArrayList;

public class PushNotificationHandlerActivity extends MFFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The androidx splash screen must be installed before super.onCreate.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setPortraitOnlyOnPhone();
        setContentView(R.layout.activity_push_notification_handler);
        ProgressBar progressIndicator = findViewById(android.R.id.progress);
        UIUtils.setAppColor(progressIndicator);
        setPaperName();
        RemoteConfig.init();
        AnalyticsManager.initAnalytics(PushNotificationHandlerActivity.this);
        // 0 = unsubscribed, 1 = subscribed
        int status = 0;
        // Any one of the three login checks is enough to report status 1.
        if (UserPrefs.isLoggedIn() || UserPrefs.getAuthorisation() || UserPrefs.isAuth0LoggedIn()) {
            status = 1;
        }
        AnalyticsManager.setUserSubscriberStatus(status);
        // Dispatch runs off the main thread, so the NetworkHelper and ContentTable calls made by
        // the handlers do not block the UI.
        new Thread(() -> handlePushNotification(getIntent())).start();
    }


    private void setPaperName() {
        // The paper name is shown only when the GroupId remote value is positive and the
        // configured name is not empty; otherwise the label keeps its layout visibility.
        if(RemoteConfig.getLong("GroupId") > 0){
            TextView tvPaper = findViewById(R.id.tvPaperName);
            if(tvPaper != null){
                String paperName = AppConfig.getPaperName();
                if(!TextUtils.isEmpty(paperName)){
                    tvPaper.setVisibility(View.VISIBLE);
                    tvPaper.setText(paperName);
                }
            }
        }
    }

    private void handlePushNotification(Intent startIntent) {
        Log.d("MFDEBUG", getClass().getSimpleName() + "::handlePushNotification: ");
        // With no extras or no PushData the activity just finishes, so nothing is launched and no
        // opened event is logged.
        if (startIntent.getExtras() == null) {
            finish();
            return;
        }
        PushData data = (PushData) startIntent.getExtras().getSerializable("PUSH-DATA");
        if (data == null) {
            finish();
            return;
        }
        // An empty story URL is only logged and dispatch still goes ahead; each handler treats a
        // null or empty URL in its own way.
        if (TextUtils.isEmpty(data.storyUrl)) {
            Log.w("MFDEBUG", "handlePushNotification(data.storyUrl is EMPTY)");
        }
        // Types 0 and 2 open the default section front; any type not listed finishes without
        // launching anything.
        switch (data.pushType) {
            case 0:
            case 2:
                launchNormalPush(data);
                break;
            case 1:
                handleContentPush(data);
                break;
            case 3:
                handleArticlePush(data);
                break;
            case 4:
                handleSingleArticlePush(data);
                break;
            case 5:
                handleSectionPush(data);
                break;
            case 6:
                handlePodcastPush(data);
                break;
            case 7:
                handleRadioPush(data);
                break;
            case 8:
                handleVideoPush(data, null);
                break;
            case 9:
                handleWebkitPush(data);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Type 4 arrives from handleSingleArticlePush, or from handleContentPush for a story fetched
     * directly, and carries the fetched story plus a section built from its URL. Other types pass only the section id and URL.
     */
    private void handleArticlePush(PushData data) {
        Intent intent = new Intent(this, StoryViewActivity.class);
        if(data.pushType == 4){
            intent.putExtra("whizStoryXmlUrl", data.storyUrl);
            intent.putExtra("StoryFromPush", data.pushStory);
            // The viewer gets a section built from the story URL itself, because a type-4 story
            // may not belong to any known section.
            SectionHandler.NewsSection section = StoryViewActivity.createSingleStoryPushSection(this, data.storyUrl);
            intent.putExtra("SECTION", section);
        }else {
            intent.putExtra("SECTION-ID", data.sectionId);
            intent.putExtra("STORY-URL", data.storyUrl);
        }
        launchTarget(intent, data);
    }

    private void handleSingleArticlePush(PushData data) {
        // Sections are loaded on demand, because the deep-link lookup below depends on them.
        if(SectionHandler.getSectionList() == null){
            SectionHandler.initSections(MFApp.getContext(), null);
        }

        SectionHandler.NewsSection deepLinkSection = SectionHandler.getDeepLinkSection();
        if(deepLinkSection != null && !TextUtils.isEmpty(deepLinkSection.mUrl) && data.storyUrl != null){
            // The deep-link section URL is a template: its "__ARTICLE_URL__" placeholder is
            // replaced by the story URL, so "…?u=__ARTICLE_URL__" with story "s" becomes "…?u=s".
            data.pushStory = NetworkHelper.getSingleStoryPushContent(this, StoryViewActivity.createSingleStoryPushSection(this, deepLinkSection.mUrl.replace("__ARTICLE_URL__", data.storyUrl)), data.storyUrl);
        }else{
            data.pushStory = NetworkHelper.getSingleStoryPushContent(this, StoryViewActivity.createSingleStoryPushSection(this, data.storyUrl));
        }
        if(data.pushStory == null){
            // When the fetch fails, the push is relabelled as type 9 so that launchTarget records
            // the webkit type it actually opens.
            data.pushType = 9;
            handleWebkitPush(data);
        }else{
            handleArticlePush(data);
        }
    }

    private void handleContentPush(PushData data) {
        // A null or empty URL skips the search. At the end, a null URL opens the default section
        // front, while an empty but non-null URL goes to webkit with that empty URL.
        if(!TextUtils.isEmpty(data.storyUrl)){
            if(SectionHandler.getSectionList() == null){
                SectionHandler.initSections(MFApp.getContext(), null);
            }
            // A section id of 0 or less, or one that is not found, falls back to the first list
            // section.
            SectionHandler.NewsSection section = (data.sectionId > 0) ? SectionHandler.getSection(data.sectionId) : null;
            if(section == null){
                section = SectionHandler.getFirstListSection();
            }
            ArrayList<ContentTable.ContentItem> contentList = null;
            if(section != null){
                // Cached table content is tried first. The network is used only when the table
                // returns null, so an empty list does not trigger a fetch.
                contentList = ContentTable.getInstance().getAllContentList(section.mSectionId, false);
            }
            if(contentList == null){
                contentList= NetworkHelper.getSectionContents(MFApp.getContext(), section, false);
            }
            if(contentList != null){
                for (int i=0; i < contentList.size(); i++) {
                    ContentTable.ContentItem item = contentList.get(i);
                    // Matching is exact string equality, and the first matching item wins. Item
                    // type 3 reroutes to the podcast handler, type 5 to the video handler, and
                    // anything else to the article handler.
                    if (item.getUri().equals(data.storyUrl)) {
                        // The resolved section's id replaces the pushed one, or 0 when no section
                        // was found, so the target opens the section that actually holds the
                        // story.
                        data.sectionId = section != null ? section.mSectionId : 0;
                        if (item.getType() == 3) {
                            data.pushType = 6;
                            handlePodcastPush(data);
                        } else if (item.getType() == 5) {
                            data.pushType = 8;
                            handleVideoPush(data, item);
                        } else {
                            data.pushType = 3;
                            handleArticlePush(data);
                        }
                        return;
                    }
                }
                // If the URL is not in the section list, the story is fetched directly and handed
                // on as a single-story push.
                data.pushStory = NetworkHelper.getSingleStoryPushContent(this, section, data.storyUrl);
                if(data.pushStory != null){
                    data.pushType = 4;
                    handleArticlePush(data);
                    return;
                }
            }
        }
        if(data.storyUrl != null) {
            data.pushType = 9;
            handleWebkitPush(data);
        }else{
            launchTarget(null, data);
        }
    }

    private void handlePodcastPush(PushData data) {
        Intent intent = new Intent(this, SectionFrontActivity.class);
        intent.putExtra("PushType", 6);
        intent.putExtra("AudioUrl", data.storyUrl);
        intent.putExtra("SectionId", data.sectionId);
        launchTarget(intent, data);
    }

    private void handleRadioPush(PushData data) {
        // The station id comes from the URL's "stationId" query parameter. If it is missing, or
        // StationsModel has no instance, the intent stays null and launchTarget opens the default
        // section front.
        final Uri uri = data.storyUrl != null ? Uri.parse(data.storyUrl) : null;
        String stationId = uri != null ? uri.getQueryParameter("stationId") : null;
        Intent intent = null;
        if (StationsModel.getInstance() != null && stationId != null) {
            Station station = StationsModel.getInstance().getStation(stationId);
            String nopreroll = uri.getQueryParameter("nopreroll");
            // Only the exact value "1" turns off the preroll.
            boolean noPreroll = nopreroll != null && nopreroll.equals("1");
            intent = new Intent(this, SectionFrontActivity.class);
            // For an unknown station the stream URL is left out, but launchTarget still sets
            // PushType to 7 from data.pushType.
            if (station != null) {
                intent.putExtra("PushType", 7);
                intent.putExtra("AudioUrl", station.getStreamUrlAndroid());
            }
            intent.putExtra("StationId", stationId);
            intent.putExtra("SectionId", StationsModel.getInstance().getSection().mSectionId);
            intent.putExtra("NoPreroll", noPreroll);
        }
        launchTarget(intent, data);
    }

    private void handleVideoPush(PushData data, ContentTable.ContentItem contentItem) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("VIDEO_ORIGIN", VideoPlayerActivity.VIDEO_ORIGIN_PUSH_NOTIFICATION);
        String videoTitle = data.title;
        // An empty title falls back to the notification message.
        if(TextUtils.isEmpty(videoTitle)){
            videoTitle = data.message;
        }
        intent.putExtra("VIDEO_TITLE", videoTitle);
        intent.putExtra("VIDEO_URL", data.storyUrl);
        intent.putExtra("SHARE_URL", "");
        // The item is null when the push arrives directly as type 8, and set only when it was
        // found through a content push.
        intent.putExtra("VIDEO_CONTENT_ITEM",contentItem );
        launchTarget(intent, data);
    }

    private void handleWebkitPush(PushData data) {
        Intent intent = new Intent(this, WebkitActivity.class);
        intent.putExtra("PushType", 9);
        intent.putExtra("WebKitUrl", data.storyUrl);
        launchTarget(intent, data);
    }

    private void handleSectionPush(PushData data) {
        Intent intent = new Intent(this, SectionFrontActivity.class);
        intent.putExtra("SectionId", data.sectionId);
        intent.putExtra("PushType", 5);
        launchTarget(intent, data);
    }

    private void launchNormalPush(PushData data) {
        launchTarget(null, data);
    }



    private void launchTarget(Intent intent, PushData data) {
        if (intent == null) {
            // Handlers that pass null get the default section front.
            intent = new Intent(this, SectionFrontActivity.class);
        }
        // PushType is overwritten with data.pushType, so a type a handler rewrote earlier is the
        // one the target sees.
        intent.putExtra("PushType", data.pushType);
        // Radio pushes keep the stations section id set by handleRadioPush instead of
        // data.sectionId.
        if(data.pushType != 7){
            intent.putExtra("SectionId", data.sectionId);
        }
        String title = data.title;
        if(TextUtils.isEmpty(title)){
            title = data.message;
        }
        // A PushTitle extra that is already present is kept.
        if(!intent.hasExtra("PushTitle")){
            intent.putExtra("PushTitle", title);
        }
        intent.putExtra("PushNotification", true);
        if(!TextUtils.isEmpty(data.deepLinkUrl)){
            intent.putExtra("DeepLinkUrl", data.deepLinkUrl);
        }
        intent.putExtra("PushAnalyticsUrl", data.analyticsUrl_Opened);
        intent.putExtra("PushMsgId", data.msgId);
        // setFlags replaces any flags set earlier on the intent, not just adds to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NotificationId", data.notificationId);
        intent.putExtra("NotificationTag", data.notificationTag);

        if (data.geofenceData) {
            intent.putExtra("isFromGeofence", true);
        }

        // The campaign id is attached only when the pushSystem string resource equals "Braze".
        if(getString(R.string.pushSystem).equals("Braze")){
            intent.putExtra("push_channel_id", data.campaignId);
        }
        startActivity(intent);
        // The opened event is logged against this activity's own starting intent, and finishing
        // right after keeps this activity out of the back stack.
        PushMessageHandler.logPushOpenedEvent(this, getIntent());
        finish();
    }
}
