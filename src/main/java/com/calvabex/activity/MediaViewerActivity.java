/*
 * Shows a story's media items in a swipeable pager, or hands a selected video or audio item
 * straight to VideoPlayerActivity and closes. Items come from the static mediaList set through
 * setMediaList before launch, while the page count comes from MediaPhotos.imageWorkerUrlsAdapter.
 * updatePhotoText reads mediaList at the pager's position, so the two lists must line up item for
 * item. Every page change goes through updatePhotoText, which refreshes the footer text and icons
 * and logs analytics. Touches reach the static GestureDetector from both the pager's touch
 * listener and onTouchEvent, and a single tap toggles the header and footer.
 */
package com.calvabex.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvabex.ads.AdUtils;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.AnalyticsManager;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.exoplayer.VideoPlayerActivity;
import com.calvabex.exoplayer.WhizVideoPlayer;
import com.calvabex.imagepager.MediaPhotos;
import com.calvabex.imagepager.PhotoDetailFragment;
import com.calvabex.imagepager.PhotosWorker;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.ViewPagerForImageZoom;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.NielsenLibraryInterface;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class MediaViewerActivity extends MFFragmentActivity implements GestureDetector.OnGestureListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Shared by every instance and read by index in onCreate, updatePhotoText, playVideo and
     * onClick, so it must be set before the activity starts.
     */
    private static ArrayList<Media> mediaList = null;

    private ViewPagerForImageZoom mPager;
    private PhotosWorker mImageWorker;
    private ImageView mPlayButton = null;
    private ImageView mHasMorePhotos = null;
    private ImageView mHasVideo = null;
    private TextView mImageDesc = null;
    private TextView mImageIndex = null;
    private View footerLayout = null;
    private View mHeader = null;
    private SectionHandler.NewsSection mSection;
    private String storyUrl,storyTitle;

    public static void setMediaList(ArrayList<Media> mediaList) {
        MediaViewerActivity.mediaList = mediaList;
    }

    public static ArrayList<Media> getMediaList() {
        return mediaList;
    }

    /**
     * Plain holder for one item. type is compared case-insensitively with "video" and "audio", and
     * any other value is handled as a photo.
     */
    public static class Media {

        public String share_url;
        public String caption;
        public String type;     //photo, video, audio
        public String url;
        public String thumbnail;
    }

    /**
     * Pager adapter that creates a PhotoDetailFragment for each media item.
     */
    private static class ImagePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Fixed at construction, so the adapter does not follow later changes to the worker's
         * list.
         */
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page's fragment reaches
            // the resumed state.
            super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            return PhotoDetailFragment.newInstance(position);
        }

        /**
         * Calls cancelWork on the page's fragment before the superclass removes it and saves its
         * state.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((PhotoDetailFragment)object).cancelWork();
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Public and static, so it holds the detector created by the latest instance to run
     * setupPhotoViewer.
     */
    public static GestureDetector mGestureScanner;

    /**
     * Remembers the detector this instance created, so onDestroy can tell whether the static one
     * is still its own.
     */
    private GestureDetector mOwnGestureScanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);

        AnalyticsManager.initAnalytics(this);

        storyUrl = getIntent().getStringExtra("storyUrl");
        storyTitle = getIntent().getStringExtra("storyTitle");
        // Stripped once here and reused as the fallback caption and as the header title.
        storyTitle = Utils.stripHTMLTags(storyTitle);

        mSection = (SectionHandler.NewsSection) getIntent().getSerializableExtra("section");

        // Defaults to the first item when the caller passes no index.
        int index = getIntent().getIntExtra("mediaIndex", 0);

        // When the item at index is video or audio, the player has already been started. This
        // activity then finishes without inflating a layout, so setupUI and the gesture detector
        // are never set up.
        boolean isSingleMedia = launchPlayerIfSingleMedia(index);

        if (isSingleMedia) {
            finish();
            return;
        }

        setPortraitOnlyOnPhone();
        setContentView(R.layout.media_viewer);
        Utils.setMarginFromStatusNavigationBar(this, findViewById(R.id.mediaViewerRV));

        setupUI();

        setupPhotoViewer(index);
    }

    /**
     * Returns true only when mediaList has items and the one at index has type video or audio;
     * index must be a valid position in the list. Before starting VideoPlayerActivity it logs a
     * VideoPlayed or AudioPlayed event and sends Nielsen metadata. mSection must be non-null here,
     * because its label goes into the event outside any try block.
     */
    private boolean launchPlayerIfSingleMedia(int index) {

        if (mediaList != null && mediaList.size() > 0) {

            Media media = mediaList.get(index);

            if (media.type.equalsIgnoreCase("video") || media.type.equalsIgnoreCase("audio")) {

                if (TextUtils.isEmpty(media.caption)) {
                    // Written back into the shared Media object, so later readers of mediaList
                    // also see the story title as the caption.
                    media.caption = storyTitle;
                }

                FBAnalytics.EventBuilder mVideoPlay = new FBAnalytics.EventBuilder();
                mVideoPlay.setEventName(media.type.equalsIgnoreCase("video") ? "VideoPlayed" : "AudioPlayed");
                mVideoPlay.add(FBAnalytics.Param.CONTENT_URL, media.url)
                        .add(FBAnalytics.Param.SECTION_NAME, mSection.mLabel)
                        .add(FBAnalytics.Param.SOURCE_ARTICLE_URL, storyUrl)
                        .add(FBAnalytics.Param.VIDEO_TITLE, media.caption)
                        .add("method", "Article")
                        .add(FBAnalytics.Param.VIDEO_TYPE, "vod")
                        .add(FBAnalytics.Param.VIDEO_GUID,"")
                        .add(FBAnalytics.Param.SELECTED_LOCATION,AppConfig.getPaperName())
                        .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform));
                FBAnalytics.logEvent(mVideoPlay.build());

                loadNielsenVideoData(media);

                VideoPlayerActivity.startActivity(this, storyUrl, media, mSection);
                return true;
            }
        }

        return false;
    }

    private void setupUI() {
        mHeader = findViewById(R.id.header);
        mImageDesc = findViewById(R.id.imageDesc);
        mImageIndex = findViewById(R.id.imageIndex);
        mPlayButton = findViewById(R.id.play);
        mHasMorePhotos = findViewById(R.id.photos);
        mHasVideo = findViewById(R.id.video);
        footerLayout = findViewById(R.id.footer);
        mPlayButton.setOnClickListener(this);
    }

    private void setupPhotoViewer(int index) {
        mGestureScanner = new GestureDetector(getApplicationContext(), this);
        mOwnGestureScanner = mGestureScanner;
        mImageDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
        setPhotoPager(index);
    }

    private void setPhotoPager(int index) {
        try {
            mImageWorker = new PhotosWorker(this);
            mImageWorker.setAdapter(MediaPhotos.imageWorkerUrlsAdapter);
            // The shared MediaPhotos adapter's size sets the number of pages.
            int size = mImageWorker.getAdapter().getSize();

            ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), size);
            mPager = findViewById(R.id.imagepager);

            // Every touch on the pager is also fed to the gesture detector. ACTION_UP reports a
            // click so accessibility services see the tap. Returning true from this listener stops
            // the pager's own handling of that event.
            mPager.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return mGestureScanner.onTouchEvent(event);
            });
            mPager.setAdapter(adapter);
            mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
            mPager.addOnPageChangeListener(this);

            // The pager starts on item 0. Moving to another index fires onPageSelected, which
            // refreshes. Staying on 0 fires no page change, so this call covers that case.
            mPager.setCurrentItem(index);
            if (mPager.getCurrentItem() == 0) {
                updatePhotoText();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PhotosWorker getImageWorker() {
        return mImageWorker;
    }

    /**
     * Refreshes the footer for the pager's current position. It is called from onPageSelected, and
     * once from setPhotoPager when the start page is 0. It checks the full-page ad, then either
     * shows the play button for video or audio or logs a photo view. It then sets the "n of total"
     * index, shows the video badge if any item is playable, and sets the caption. Any exception is
     * printed, and the rest of the update is skipped.
     */
    public void updatePhotoText() {
        try {


            // Runs on every page change, so the ad check repeats with each swipe.
            AdUtils.showFullPageAdIfRequired(this, mSection);

            Media mediaItem = mediaList.get(mPager.getCurrentItem());
            // Playable items only get the play button; page-view and photo events are logged for
            // the other types.
            if (mediaItem.type.equalsIgnoreCase("video") || mediaItem.type.equalsIgnoreCase("audio")) {
                mPlayButton.setVisibility(View.VISIBLE);
            } else {

                mPlayButton.setVisibility(View.INVISIBLE);

                AnalyticsManager.logPageView(this, mediaItem.caption, mediaItem.url, mSection.mLabel, "");
                FBAnalytics.EventBuilder mFBAnalytics = new FBAnalytics.EventBuilder("PhotoMediaViewed")
                        .add(FBAnalytics.Param.CONTENT_URL,mediaItem.url)
                        .add(FBAnalytics.Param.SECTION_NAME, mSection.mLabel)
                        .add("method", "Article")
                        .add(FBAnalytics.Param.SOURCE_ARTICLE_URL, storyUrl)
                        .add(FBAnalytics.Param.SELECTED_LOCATION,AppConfig.getPaperName())
                        .add(FBAnalytics.Param.PLATFORM, getResources().getString(R.string.platform));
                FBAnalytics.logEvent(mFBAnalytics.build());
            }

            // With a single item, the index label and more-photos icon are hidden and the caption
            // is pinned to the parent's bottom.
            if (mediaList.size() == 1) {
                mImageIndex.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageDesc.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mHasMorePhotos.setVisibility(View.GONE);
            } else {
                mHasMorePhotos.setVisibility(View.VISIBLE);
                // Positions are zero-based, so position 2 of 5 items shows "3 of 5".
                mImageIndex.setText(String.format(Locale.getDefault(), "%d of %d", mPager.getCurrentItem() + 1, mediaList.size()));
            }

            int i;
            // Scans the whole list, not just the current page. break leaves i below the size when
            // a playable item exists, so i equal to size means none was found. Example: types
            // photo, video, photo stop the loop at i = 1 and show the icon.
            for (i = 0; i < mediaList.size(); i++) {
                Media item = mediaList.get(i);
                if (item.type.equalsIgnoreCase("video") || item.type.equalsIgnoreCase("audio")) {
                    mHasVideo.setVisibility(View.VISIBLE);
                    break;
                }
            }
            if (i == mediaList.size()) {
                mHasVideo.setVisibility(View.INVISIBLE);
            }
            // Trimmed so that a whitespace-only caption counts as empty and hides the description.
            String caption = mediaList.get(mPager.getCurrentItem()).caption;

            if (caption != null) {
                caption = caption.trim();
            }

            mImageDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
            if (TextUtils.isEmpty(caption)) {
                mImageDesc.setVisibility(View.GONE);
                // With no caption, the divider copies the index label's visibility, so with one
                // item it is hidden as well.
                findViewById(R.id.line1).setVisibility(mImageIndex.getVisibility());
            } else {
                mImageDesc.setText(Utils.stripHTMLTags(caption));
                mImageDesc.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(storyTitle)) {
                ((TextView) findViewById(android.R.id.title)).setText(storyTitle);
            }

            String url = mediaList.get(mPager.getCurrentItem()).url;
            String title = mediaList.get(mPager.getCurrentItem()).caption;
            // Logged for every page, video and audio included, always under the photo category.
            Analytics.logMediaEvent("Multimedia_Photo", mSection.mLabel, url, title, "Photo", "View");
            Utils.log("Multimedia_Photo: " + url);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the player for the current page from the play button. As in the launch path, an empty
     * caption is replaced by the story title before the item is passed on.
     */
    private void playVideo() {
        try {
            Media mediaItem = mediaList.get(mPager.getCurrentItem());
            if (TextUtils.isEmpty(mediaItem.caption)) {
                mediaItem.caption = storyTitle;
            }
            VideoPlayerActivity.startActivity(this, storyUrl, mediaItem,mSection);

            loadNielsenVideoData(mediaItem);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static detector only when it is still the one this instance created.
        if (mGestureScanner == mOwnGestureScanner) {
            mGestureScanner = null;
        }
        mOwnGestureScanner = null;
        super.onDestroy();
    }

    @Override
    public boolean onCustomBackPressed() {
        overridePendingTransition(R.anim.slide_left_middle, R.anim.slide_middle_to_right);
        return super.onCustomBackPressed();
    }

    public void toggleFullScreen() {
        // The new visibility is the opposite of the header's. The footer gets the same value, so
        // header and footer change together.
        int vis = mHeader.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        Animation animIn;
        Animation animOut;
        // Showing uses slide-down for the header and slide-up for the footer; hiding uses the
        // reverse pair.
        if (vis == View.VISIBLE) {
            animIn = AnimationUtils.loadAnimation(this, R.anim.slide_down_show);
            animOut = AnimationUtils.loadAnimation(this, R.anim.slide_up_show);
        } else {
            animIn = AnimationUtils.loadAnimation(this, R.anim.slide_up_hide);
            animOut = AnimationUtils.loadAnimation(this, R.anim.slide_down_hide);
        }
        mHeader.startAnimation(animIn);
        mHeader.setVisibility(vis);
        footerLayout.startAnimation(animOut);
        footerLayout.setVisibility(vis);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches outside the pager go to the same static detector as the pager's.
        return mGestureScanner.onTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A single tap toggles the header and footer. Returning false does not mark the event as
        // consumed.
        toggleFullScreen();
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Back and the title both close the viewer with the slide-out transition.
        if (i == R.id.back || i == android.R.id.title) {
            finish();
            overridePendingTransition(R.anim.slide_left_middle, R.anim.slide_middle_to_right);
        } else if (i == R.id.prev) {
            // Stops at the first page.
            if (mPager.getCurrentItem() > 0) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        } else if (i == R.id.next) {
            if (mPager.getCurrentItem() < mediaList.size()) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        } else if (i == R.id.play) {
            playVideo();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Entering landscape toggles the header and footer, which hides them if they were showing.
        // Other orientations leave them unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toggleFullScreen();
        }
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onPageSelected(int position) {
        // Both swipes and setCurrentItem calls that change the page arrive here.
        updatePhotoText();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds Nielsen content metadata for the item and passes it to the library, but only when the
     * library's singleton exists. The asset id is the story URL, the program is the section label
     * and the length is 0. The same object is kept in WhizVideoPlayer.lastVideoMetaData. mSection
     * must be non-null. JSON or library failures are printed and ignored.
     */
    public void loadNielsenVideoData(Media media) {

        if (NielsenLibraryInterface.getInstance() != null) {

            try {

                JSONObject channelData = new JSONObject();
                channelData.put("channelName", mSection.mLabel);
                channelData.put("mediaURL", media.url);

                JSONObject videoMetaData = new JSONObject();
                videoMetaData.put("type", "content");
                videoMetaData.put("assetid", storyUrl);

                videoMetaData.put("program", mSection.mLabel);
                videoMetaData.put("title", media.caption);
                videoMetaData.put("length", 0);

                videoMetaData.put("hasAds", "1");

                videoMetaData.put("isfullepisode", false);
                videoMetaData.put("adloadtype", "2");

                WhizVideoPlayer.setChannelInfo(media.url, mSection.mLabel);

                NielsenLibraryInterface.getInstance().loadNielsenVideoData(videoMetaData);

                WhizVideoPlayer.lastVideoMetaData = videoMetaData;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
