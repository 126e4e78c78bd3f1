/*
 * Shows the current section's audio stories as rows of one to three cells, where each cell can
 * play a story or its segments and download it, and mixes banner and native ads into some rows.
 * Row layout, content and play state come from the static SectionFront.mContentList and from
 * AudioPlayer's selected indexes, so a notifyDataSetChanged after playback or a download action
 * redraws the icons. A download is recorded twice: as a DownloadManager job and as a JSON entry in
 * a download queue kept in user prefs. A cell shows the check icon only when a file of the
 * generated name sits in the app's files directory. initAdapterSettings, which the constructor
 * calls, must run before getView because it fills the ad rows, ad views and paid-icon flags that
 * getView reads.
 */
package com.calvabex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calvabex.ads.AdUtils;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.audioplayer.AudioPlayer;
import com.calvabex.database.ContentTable;
import com.calvabex.database.SectionTable;
import com.calvabex.loginmanager.Subscription;
import com.calvabex.mflib_common.R;
import com.calvabex.model.AdProperties;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.onAdContainerReadyListener;
import com.calvabex.utils.ArticleTimeStamp;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.DownloadUtils;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioSectionAdapter extends ArrayAdapter<ContentTable.ContentItem>
        implements onAdContainerReadyListener, AudioPlayer.AdapterCallBackListener, View.OnClickListener {

    /**
     * Longest title prefix, in characters, that generateFileName puts into a file name.
     */
    public static final int MAX_FILE_NAME_CHAR_LENGTH = 25;
    /**
     * Minimum free space in megabytes, compared with getAvailableInternalMemorySize before a
     * download is enqueued.
     */
    public static final int LOW_STOARAGE_SPACE = 200;
    /**
     * Request code passed to requestPermissions, so the SectionFront activity can match the
     * storage permission result.
     */
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    private final Context mContext;
    /**
     * Cells per row, 1 to 3; getView only has the col1, col2 and col3 views to fill.
     */
    private final int numColumns;
    private boolean mUseBGimage;
    /**
     * Cached row count; getCount and initAdapterSettings recompute it, and getCount returns the
     * old value when the content list is null.
     */
    private int count;
    /**
     * Overwritten for each cell with the result for that story's section, so it only holds for the
     * cell being built.
     */
    private boolean canUsePaidContentIcon = false;
    private boolean usePaidContentIcon = false;
    private String timeZone = null;
    private final DisplayImageOptions imgOptions = Utils.getImageOptions();
    /**
     * Banner ad frequency; zero or less turns banner rows off in getView.
     */
    private int adFrequency;
    private int firstAdRowIndex;
    private boolean fallback_to_fb = false;
    /**
     * One-based row numbers where the Facebook native ad may appear, read from the native ad JSON.
     */
    private Vector<Integer> indexes = new Vector<>();
    private String facebookPlacementID;
    private FrameLayout facebookAdView;
    private UnifiedNativeAd nativeContentAd;
    private UnifiedNativeAdView nativeAdView = null;
    /**
     * Zero-based row indexes for the Google native ad, the resource values minus one.
     */
    private int nativeAd1;
    private int nativeAd2;
    /**
     * Up to five banner ad containers, filled in order by onAdContainerReady; getAdIndex counts
     * only the leading non-null slots.
     */
    private View[] adView = new View[5];
    /**
     * Round-robin cursor over adView used by getAdIndex.
     */
    private int ad_position = 0;
    /**
     * One-based row numbers that get a banner, built from firstAdRowIndex and adFrequency.
     */
    private Stack<Integer> adPositions = new Stack<>();
    /**
     * Receives playNextAudio callbacks from AudioPlayer; the constructor sets it to this adapter.
     */
    private AudioPlayer.AdapterCallBackListener callBackListener;

    /**
     * The -1 layout id passed to super is never inflated because getView builds its own rows;
     * registering itself as the callback and loading settings here means ads start loading as soon
     * as the adapter exists.
     */
    public AudioSectionAdapter(final Context context, final int columns) {
        super(context, -1);
        mContext = context;
        numColumns = columns;
        mUseBGimage = mContext.getResources().getBoolean(R.bool.use_section_front_background_image);
        setCallBackListner(this);
        initAdapterSettings(mContext);

    }

    /**
     * Decides whether a paid story may get the lock icon: it needs a real product code, and then
     * either the forcePaidContentIcon resource or a login or authentication URL in the app prefs.
     */
    private boolean canUsePaidContentIcon(SectionHandler.NewsSection section) {
        if (section == null || section.mProductCode == null || section.mProductCode.length() <= 0 || section.mProductCode.equalsIgnoreCase(
                "null"))
            return false; // No Product Code

        // If "forcePaidContentIcon" is TRUE then we will show the lock in all the cases
        if (mContext.getResources().getBoolean(R.bool.forcePaidContentIcon))
            return true;

        // check if subscription is integrated (i.e. login url or auth url is specified)
        String loginURl = new ConfigPrefs.AppPrefs(mContext).getLoginUrl();
        // The authentication URL is only a fallback; a login URL, when set, wins.
        if (TextUtils.isEmpty(loginURl))
            loginURl = new ConfigPrefs.AppPrefs(mContext).getAuthenticationUrl();

        // The literal "null" is treated like a missing URL, so a stored text value of null does
        // not turn the icon on.
        if (loginURl == null || loginURl.length() <= 0 || loginURl.equalsIgnoreCase("null"))
            return false; // No Login or Authorization URL

        return true;
    }

    /**
     * Converts the item count to rows by rounding up to a multiple of numColumns, e.g. 7 items in
     * 3 columns becomes 9, then 9 / 3 = 3 rows.
     */
    @Override
    public int getCount() {
        if (SectionFront.mContentList != null) {
            count = SectionFront.mContentList.size();
            if (numColumns > 1) {
                while ((count % numColumns) > 0) count++;
                count = count / numColumns;
            }
        }
        return count;
    }

    /**
     * Fills one cell of a row and returns false when that cell lies past the end of the content
     * list.
     */
    private boolean createCell(final int position, final int col, final View parentView,
                               final Utils.ViewHolder holder) {
        // Maps a row and column to a list index, e.g. row 2, column 1 with 3 columns gives 2 * 3 +
        // 1 = 7.
        final int contentIndex = position * numColumns + col;

        if (contentIndex >= SectionFront.mContentList.size()) {
            // With one column the empty cell is removed, while in a grid it stays INVISIBLE so the
            // remaining cells keep their widths.
            parentView.setVisibility(numColumns == 1 ? View.GONE : View.INVISIBLE);
            return false;
        }

        parentView.setVisibility(View.VISIBLE);
        // The tag holds the list index so the shared onClick can find the story for a whole-cell
        // click.
        parentView.setTag(contentIndex);
        if (mContext.getResources().getBoolean(R.bool.useSegmentsUIForPodCasts))
            createAudioSegmentsCell(parentView, holder, contentIndex);
        else
            createAudioCell(parentView, holder, contentIndex);

        return true;
    }

    /**
     * Builds a story cell whose body is a vertical list of segments, one row per entry in the
     * story's media JSON array, each with its own caption, play icon and download icon.
     */
    private void createAudioSegmentsCell(View parentView, Utils.ViewHolder holder,
                                         final int contentIndex) {
        holder.contentType = (ImageView) parentView.findViewById(R.id.thumbnail2);
        final ContentTable.ContentItem story = SectionFront.mContentList.get(contentIndex);
        holder.title = (TextView) parentView.findViewById(R.id.title);
        // The recycled title view may still hold a listener from an earlier cell, so it is
        // cleared; the title is not clickable in this layout.
        holder.title.setOnClickListener(null);
        holder.pubDate = (TextView) parentView.findViewById(R.id.pubDate);
        holder.desc = (TextView) parentView.findViewById(R.id.txtDuration);
        final SectionHandler.NewsSection section = SectionHandler.getSection(story.getSectionID());
        canUsePaidContentIcon = canUsePaidContentIcon(section);
        if (story.getTitle() != null) {
            final String title = story.getTitle();
            // The lock is drawn only when the resource flag, the story's paid state and the
            // section check all agree; otherwise the plain title is shown.
            if (usePaidContentIcon && story.isPaid()) {
                if (canUsePaidContentIcon) {
                    final ImageSpan imgSpan = new ImageSpan(mContext, R.drawable.paid_content);
                    // Two leading spaces give the ImageSpan a character to replace, which is span
                    // 0 to 1, and leave one space between the lock and the title.
                    final SpannableString spannable = new SpannableString("  " + title);
                    spannable.setSpan(imgSpan, 0, 1, 0);
                    holder.title.setText(spannable);
                } else {
                    holder.title.setText(title);
                }
            } else {
                holder.title.setText(title);
            }
        }

        holder.linearLayout = parentView.findViewById(R.id.audio_segments_layout);
        holder.linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Recycled rows still hold the previous story's segment views, so they are cleared before
        // new ones are added.
        if (holder.linearLayout.getChildCount() > 0)
            holder.linearLayout.removeAllViews();

        // The loop count comes from getMediaCount, while each caption and URL is read from the
        // media JSON by the same index.
        int segCount = story.getMediaCount();
        for (int i = 0; i < segCount; i++) {
            final int pos = i;
            final LayoutInflater inflater1 = LayoutInflater.from(mContext);
            holder.view = inflater1.inflate(R.layout.audio_segment_item, holder.linearLayout, false);

            holder.segmentTitle = (TextView) holder.view.findViewById(R.id.content_title);
            // Segment index tag, read back in the click handler so every listener can share the
            // same code.
            holder.segmentTitle.setTag(pos);
            holder.segmentTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mView) {
                    // isSubscribed can show the pay meter or a login dialog, so nothing plays for
                    // a locked story.
                    if (isSubscribed(contentIndex, mContext)) {
                        final int position = (int) mView.getTag();
                        playSegmentAudio(contentIndex, position);
                    }
                }
            });
            final JSONArray arry;
            try {
                arry = new JSONArray(story.getMediaList());

                // Only element 0 is checked; an index past the array end throws, and the outer
                // catch then skips the rest of that segment's setup.
                if (arry.length() > 0 && !arry.isNull(0)) {
                    final JSONObject jsonValue = arry.getJSONObject(pos);
                    String title = jsonValue.optString("caption");
                    holder.segmentTitle.setText(title);
                }

                // Hide the divider below the last segment
                if (segCount != 0 && i == segCount - 1) {
                    holder.view.findViewById(R.id.divider).setVisibility(View.GONE);
                } else {
                    holder.view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                }
                // The segment row is added at its loop index, keeping segments in media-list
                // order.
                holder.linearLayout.addView(holder.view, i);

                holder.playSegmentIcon = (ImageView) holder.view.findViewById(R.id.play_icon);
                holder.playSegmentIcon.setVisibility(View.VISIBLE);
                holder.playSegmentIcon.setTag(pos);
                // Only the segment that AudioPlayer has selected, in this same story, shows the
                // play drawable; every other segment shows the mic icon.
                if (AudioPlayer.getSelectedAudioIndex() == contentIndex && AudioPlayer.getSelectedAudioSegmentIndex() == pos)
                    holder.playSegmentIcon.setImageResource(android.R.drawable.ic_media_play);
                else
                    holder.playSegmentIcon.setImageResource(R.drawable.mic);
                holder.playSegmentIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View mView) {
                        if (isSubscribed(contentIndex, mContext)) {
                            final int position = (int) mView.getTag();
                            ImageView icon = (ImageView) mView;
                            // The icon is switched at once, before the redraw that
                            // playSegmentAudio triggers.
                            icon.setImageResource(android.R.drawable.ic_media_play);
                            playSegmentAudio(contentIndex, position);
                        }
                    }
                });

                holder.downloadIcon = (ImageView) holder.view.findViewById(R.id.download_icon);
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadIcon.setTag(pos);

                String url = "";
                String title = "";
                if (arry.length() > 0 && !arry.isNull(0)) {
                    final JSONObject jsonValue = arry.getJSONObject(pos);
                    title = jsonValue.optString("caption");
                    url = jsonValue.optString("media");
                }
                // The generated name ties the cell to both the downloads queue entry and the
                // finished file, so the icon has three states: check when the file exists, cancel
                // while a queue entry exists, and download otherwise.
                final String finalFile = generateFileName(title, url);
                if (!isFileDownloaded(mContext, finalFile)) {
                    if (checkIfDownloadInProgress(finalFile)) {
                        holder.downloadIcon.setImageResource(R.drawable.ic_action_cancel_download);
                    } else {
                        holder.downloadIcon.setImageResource(R.drawable.ic_action_download);
                    }
                } else {
                    holder.downloadIcon.setImageResource(R.drawable.ic_action_check);
                }

                // The story and its media JSON are read again at click time instead of using the
                // values captured when the cell was drawn.
                holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View mView) {
                        final int position = (int) mView.getTag();

                        // A -1 tag means no segment, so the click is ignored.
                        if (position == -1) return;

                        final ContentTable.ContentItem story = SectionFront.mContentList.get(contentIndex);
                        try {
                            final JSONArray arry = new JSONArray(story.getMediaList());
                            if (arry.length() > 0 && !arry.isNull(0)) {
                                final JSONObject jsonValue = arry.getJSONObject(position);
                                final String url = jsonValue.optString("media");
                                final String finalFile = generateFileName(jsonValue.optString("caption"), url);
                                // Already-downloaded files and locked stories fall through with no
                                // action.
                                if (isSubscribed(contentIndex, mContext) && !isFileDownloaded(mContext, finalFile)) {
                                    if (checkIfDownloadInProgress(finalFile)) {
                                        final Runnable okRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                cancelDownload(url, finalFile);
                                                // new Handler() posts on the current thread's
                                                // looper, so the list is redrawn 100 ms after the
                                                // queue is rewritten.
                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        notifyDataSetChanged();
                                                    }
                                                }, 100);
                                            }
                                        };
                                        // The context must be an Activity for the confirmation
                                        // dialog; Yes runs okRunnable and No does nothing.
                                        Utils.showDialog((Activity) mContext, R.string.cancel_download_text,
                                                R.string.download_cancel_confirm_text, R.string.yes, R.string.no, okRunnable, null);
                                    } else if (NetworkHelper.isNetworkConnected(mContext, true)) {
                                        // generateFileIdentifier returns the URL as is, so this
                                        // only rejects an empty media URL.
                                        if (!TextUtils.isEmpty(generateFileIdentifier(url))) {
                                            downloadAudioSegment(url, finalFile);
                                            // Redraws at once so the icon can switch to the cancel
                                            // state now that the queue holds the new entry.
                                            notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(mContext, R.string.invalid_file_format, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a single-audio cell: the cell and its thumbnail start playback through onClick, the
     * download icon uses the same onClick, and the text shows the title, duration and publication
     * time.
     */
    private void createAudioCell(View parentView, Utils.ViewHolder holder, final int contentIndex) {
        parentView.setOnClickListener(this);
        parentView.setTag(contentIndex);

        holder.title = (TextView) parentView.findViewById(R.id.title);
        holder.pubDate = (TextView) parentView.findViewById(R.id.pubDate);
        holder.desc = (TextView) parentView.findViewById(R.id.txtDuration);
        holder.contentType = (ImageView) parentView.findViewById(R.id.thumbnail2);
        holder.downloadIcon = (ImageView) parentView.findViewById(R.id.downloadIcon);
        // On a background image the text and download icon are turned white so they stay readable.
        if (mUseBGimage) {
            holder.title.setTextColor(Color.WHITE);
            holder.downloadIcon.setColorFilter(Color.WHITE);
        }
        final ContentTable.ContentItem story = SectionFront.mContentList.get(contentIndex);

        // The thumbnail shows the play drawable only for the story AudioPlayer has selected.
        if (AudioPlayer.getSelectedAudioIndex() == contentIndex)
            holder.contentType.setImageResource(android.R.drawable.ic_media_play);
        else {
            if (mUseBGimage)
                holder.contentType.setImageResource(R.drawable.audio_thumb_placeholder_mic_white);
            else
                holder.contentType.setImageResource(R.drawable.audio_thumb_placeholder_mic_black);
        }
        holder.contentType.setTag(contentIndex);
        holder.contentType.setOnClickListener(this);
        // For whole stories the file name is built from the story title and URI, not from a
        // segment caption.
        final String finalFile = generateFileName(story.getTitle(), story.getUri());
        if (!isFileDownloaded(mContext, finalFile)) {
            if (checkIfDownloadInProgress(finalFile)) {
                holder.downloadIcon.setImageResource(R.drawable.ic_action_cancel_download);
            } else {
                holder.downloadIcon.setImageResource(R.drawable.ic_action_download);
            }

        } else {
            holder.downloadIcon.setImageResource(R.drawable.ic_action_check);
        }
        // The download icon and thumbnail both carry the list index, which onClick tells apart by
        // view id.
        holder.downloadIcon.setTag(contentIndex);
        holder.downloadIcon.setOnClickListener(this);
        final SectionHandler.NewsSection section = SectionHandler.getSection(story.getSectionID());
        canUsePaidContentIcon = canUsePaidContentIcon(section);
        if (story.getTitle() != null) {
            final String title = story.getTitle();
            if (usePaidContentIcon && story.isPaid()) {
                if (canUsePaidContentIcon) {
                    final ImageSpan imgSpan = new ImageSpan(mContext, R.drawable.paid_content);
                    final SpannableString spannable = new SpannableString("  " + title);
                    spannable.setSpan(imgSpan, 0, 1, 0);
                    holder.title.setText(spannable);
                } else {
                    holder.title.setText(title);
                }
            } else {
                holder.title.setText(title);
            }
        }

        setDuration(story.getMediaList(), holder.desc);
        // A modified publication date, when present, takes precedence over the original one.
        Timestamp t = story.getModifiedPubDate();
        if (t == null) t = story.getPubDate();
        if (t != null) {
            // Convert gmt to local time
            if (section != null && section.mUrl == null && timeZone != null && timeZone.length() > 0)
                t = ArticleTimeStamp.convertToLocalTime(t, timeZone);
            final String tstamp = ArticleTimeStamp.getTimeStamp(mContext, t, false);
            holder.pubDate.setText(tstamp);
        }
    }

    /**
     * Stops the current audio, selects the story and segment, then starts playback; segment -1 is
     * used for a whole story, and the redraw moves the play icon to the new selection.
     */
    private void playSegmentAudio(final int contentIndex, final int position) {
        AudioPlayer.stopPlaying();
        AudioPlayer.setSelectedStory(contentIndex, position, this.callBackListener);
        AudioPlayer.playAudio();
        notifyDataSetChanged();
    }

    /**
     * Removes every queue entry with this file name from DownloadManager and from the list, then
     * writes the remaining entries back to prefs as JSON strings.
     */
    private void cancelDownload(final String url, final String finalFile) {

        final ArrayList<DownloadUtils> list = getDownloadsList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFileName().equals(finalFile)) {
                long downloadId = list.get(i).getDownloadId();
                // An id of 0 is treated as no job, so such an entry is neither removed from
                // DownloadManager nor from the list.
                if (downloadId != 0) {
                    final DownloadManager manager = (DownloadManager) MFApp.getMFAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    manager.remove(downloadId);
                    list.remove(i);
                }
            }
        }

        // The saved queue is rebuilt from the list, so only entries left in it stay persisted.
        final ConfigPrefs.UserPrefs prefs = new ConfigPrefs.UserPrefs(mContext);
        final HashSet<String> downloadQueue = new HashSet<>();
        for (int i = 0; i < list.size(); i++) {
            downloadQueue.add(list.get(i).toJSON());
        }
        prefs.setDownloadQueue(downloadQueue);

    }

    /**
     * Reads the persisted queue, where each string is a JSON object with fileName and downloadId;
     * it returns an empty list when the prefs hold nothing.
     */
    private ArrayList<DownloadUtils> getDownloadsList() {
        final ConfigPrefs.UserPrefs prefs = new ConfigPrefs.UserPrefs(mContext);
        final ArrayList<DownloadUtils> downloadList = new ArrayList<>();
        HashSet<String> mQueue = (HashSet<String>) prefs.getDownloadQueue();
        if (mQueue != null) {
            DownloadUtils dUtils;
            // The try wraps the whole loop, so a malformed entry ends parsing and only the entries
            // read before it are returned.
            try {
                for (String data : mQueue) {

                    final JSONObject json = new JSONObject(data);
                    final String fileName = json.getString("fileName");
                    final long downloadId = json.getLong("downloadId");
                    dUtils = new DownloadUtils();
                    dUtils.setDownloadId(downloadId);
                    dUtils.setFileName(fileName);
                    downloadList.add(dUtils);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        return downloadList;
    }

    /**
     * A download counts as in progress while the queue holds an entry with exactly this file name.
     */
    private boolean checkIfDownloadInProgress(final String fileName) {
        final ArrayList<DownloadUtils> mDList = getDownloadsList();
        for (int i = 0; i < mDList.size(); i++) {
            if (mDList.get(i).getFileName().equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true at once when the pay meter is off; otherwise it asks Subscription for the
     * story's status and, when not subscribed, shows either the pay meter overlay or a
     * locked-content dialog and returns false. The context must be a SectionFront because it is
     * cast to one.
     */
    public static boolean isSubscribed(final int contentIndex, final Context mContext) {

        final Subscription.Status subscribed = PayMeterOverlay.isPayMeterEnabled(mContext) ? Subscription.getStatus(
                (SectionFront) mContext, SectionFront.mContentList.get(contentIndex)) : Subscription.Status.SL_SUBSCRIBED;

        if (subscribed == Subscription.Status.SL_SUBSCRIBED) {
            return true;
        }

        final Activity mActivity = (Activity) mContext;
        // When the overlay is shown it takes the place of the login dialog.
        if (PayMeterOverlay.showOverlayIfRequired(mActivity, SectionFront.mContentList.get(contentIndex))) return false;

        final Runnable okRunnable = new Runnable() {
            public void run() {
                // The Login button opens the login dialog fragment through the activity's fragment
                // manager.
                LoginDialogFragment dlg = new LoginDialogFragment();
                dlg.show(((SectionFront) mContext).getSupportFragmentManager(), "LOGIN_DIALOG_FRAGMENT");
            }
        };
        Utils.showDialog(mActivity,
                R.string.locked_content, R.string.locked_content_msg, R.string.login, android.R.string.cancel, okRunnable, null);

        return false;
    }

    /**
     * Enqueues a DownloadManager job to the public Downloads folder under the generated name and
     * records it in the queue. Without write permission it only asks for permission and returns,
     * so the user has to tap again after granting it.
     */
    public void downloadAudioSegment(final String url, final String finalFile) {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((SectionFront) this.mContext,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            // The free-space check is in megabytes, so below 200 MB a low-memory dialog is shown
            // and nothing is queued.
            if (getAvailableInternalMemorySize() > LOW_STOARAGE_SPACE) {
                final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // Both Wi-Fi and mobile data are allowed for the transfer.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                        DownloadManager.Request.NETWORK_MOBILE);
                request.setTitle(finalFile);
                request.setDescription(" is downloading..");
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, finalFile);
                request.setVisibleInDownloadsUi(true);
                final DownloadManager manager = (DownloadManager) MFApp.getMFAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
                final long downloadId = manager.enqueue(request);
                // The returned id is saved with the file name, which lets cancelDownload find the
                // job and the cells show the cancel icon.
                saveDownloadQueue(downloadId, finalFile);
                Toast.makeText(mContext, R.string.download_started_text, Toast.LENGTH_LONG).show();
            } else {
                Utils.showDialog((Activity) mContext, mContext.getString(R.string.low_memory_title),
                        mContext.getString(R.string.low_memory_text), null, mContext.getString(android.R.string.ok), null, null);
            }
        }
    }

    /**
     * Free space on the data partition, in whole megabytes: block size times available blocks,
     * divided by 1024 * 1024, e.g. 4096 * 100000 = 409600000 bytes gives 390.
     */
    public static long getAvailableInternalMemorySize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        Utils.log("Available Memory=" + bytesAvailable);
        return (bytesAvailable / (1024 * 1024));
    }

    /**
     * Read-modify-write of the queue: load it, add the new entry and store all entries as JSON
     * again; the HashSet drops an entry whose JSON is identical to one already present.
     */
    private void saveDownloadQueue(final long doId, final String fileName) {

        final ConfigPrefs.UserPrefs prefs = new ConfigPrefs.UserPrefs(mContext);
        final ArrayList<DownloadUtils> list = getDownloadsList();
        final DownloadUtils dUtils = new DownloadUtils();
        dUtils.setDownloadId(doId);
        dUtils.setFileName(fileName);
        list.add(dUtils);
        final HashSet<String> downloadQueue = new HashSet<>();
        for (int i = 0; i < list.size(); i++) {
            downloadQueue.add(list.get(i).toJSON());
        }
        prefs.setDownloadQueue(downloadQueue);
    }

    /**
     * Copies src into the app's files directory under fileName on a new thread, then deletes src.
     * That directory is the one isFileDownloaded scans, so after the copy the cell shows the check
     * icon.
     */
    public static void exportFile(final Context context, final File src, final String fileName) {
        new Thread(new Runnable() {
            public void run() {
                final File dst = new File(context.getFilesDir(), fileName);
                FileChannel inChannel = null;
                FileChannel outChannel = null;
                try {
                    inChannel = new FileInputStream(src).getChannel();
                    outChannel = new FileOutputStream(dst).getChannel();
                } catch (final FileNotFoundException e) {
                    // If either file cannot be opened the source is deleted, and the copy below is
                    // skipped when the input channel is null.
                    src.delete();
                    e.printStackTrace();
                }
                try {
                    if (inChannel != null)
                        inChannel.transferTo(0, inChannel.size(), outChannel);
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inChannel != null)
                            inChannel.close();
                        if (outChannel != null)
                            outChannel.close();
                        // src is deleted in the finally block whether or not the transfer
                        // succeeded.
                        src.delete();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Looks for an exact name match in the app's files directory; any exception, including a null
     * listing, makes it return false.
     */
    public static boolean isFileDownloaded(final Context context, final String fileName) {
        try {
            final File f = new File(context.getFilesDir() + File.separator);
            File file[] = f.listFiles();
            for (int i = 0; i < file.length; i++) {
                final File f1 = file[i];
                Utils.log("++" + f1.getName());
                if (f1.getName().equals(fileName)) {
                    return true;
                }
            }
            return false;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows the duration from the first object of the media JSON array and hides the view when
     * there is none or the JSON fails to parse.
     */
    public static void setDuration(final String content, final TextView desc) {
        String duration = "";
        if (content != null) {
            try {
                JSONArray imgJson = new JSONArray(content);
                final JSONObject object = imgJson.optJSONObject(0);
                if (object != null)
                    duration = object.optString("duration");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only an 8-character value starting with "00:" is shortened, e.g. "00:05:11" becomes
        // "05:11" while "01:05:11" is kept.
        if (TextUtils.isEmpty(duration)) {
            desc.setVisibility(View.GONE);
        } else {
            // change duration format 00:05:11 to 05:11
            if (duration.length() == 8 && duration.startsWith("00:"))
                duration = duration.substring(3);
            desc.setVisibility(View.VISIBLE);
            desc.setText(duration);
        }
    }

    /**
     * Builds one row: it reuses the view when its tag is a ViewHolder, sets up the banner slot and
     * the native ad slot, then fills each column cell. Any exception is printed and the current
     * view is returned.
     */
    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        Utils.ViewHolder holder = null;

        try {
            if (view != null) {
                try {
                    // A tag that is not a ViewHolder makes the cast fail, and a blank View is
                    // returned in place of the row.
                    holder = (Utils.ViewHolder) view.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                    return new View(mContext);
                }
                if (holder == null) {
                    view = null;
                }
            }

            if (view == null) {
                // The layout resource decides between segment rows and single-audio rows; the same
                // flag picks the cell builder in createCell.
                if(mContext.getResources().getBoolean(R.bool.useSegmentsUIForPodCasts))
                    view = View.inflate(mContext, R.layout.section_front_audio_segment_row, null);
                else
                    view = View.inflate(mContext, R.layout.section_front_audio_row, null);
                holder = new Utils.ViewHolder();
                holder.position = position;
                holder.adLayout = view.findViewById(R.id.dfp_banner_ad);
                holder.native_ad = view.findViewById(R.id.native_ad_container);
                view.setTag(holder);
            }

            /* Ads under banner ImageView */
            if (adFrequency > 0) {
                // Ad rows are stored one-based, hence position + 1.
                if (isAdNeeded(position + 1)) {
                    // getAdIndex advances on every call, so each ad row takes the next cached
                    // container in turn.
                    final int idx = getAdIndex();
                    Log.e("MF", "Ad " + idx + " Loaded at position: " + position);
                    try {
                        holder.adLayout.removeView(adView[idx]);
                        holder.adLayout.removeAllViews();
                        FrameLayout frameParent = adView[idx] == null ? null : (FrameLayout) adView[idx].getParent();
                        if (frameParent != null) {
                            // An Android view can have only one parent, so the container is
                            // detached from whatever row held it before it is added here.
                            removeAds(frameParent);
                        }

                        if (adView[idx] != null) {
                            if (adView[idx] instanceof AdView) {
                                // Banner AdView containers get a fixed 320 x 50 dp size; other
                                // container types take the full row width.
                                float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, mContext.getResources().getDisplayMetrics());
                                float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics());
                                adView[idx].setLayoutParams(new ViewGroup.LayoutParams((int) width, (int) height));
                            } else
                                adView[idx].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            holder.adLayout.addView(adView[idx]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((LinearLayout) holder.adLayout.getParent()).setVisibility(adView[idx] != null ? View.VISIBLE : View.GONE);
                    try {
                        view.findViewById(R.id.ad_divider).setVisibility(adView[idx] != null ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        holder.adLayout.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Rows that do not get an ad still drop any cached container they were
                    // holding, since a recycled view can carry one.
                    removeAds(holder.adLayout);
                    ((LinearLayout) holder.adLayout.getParent()).setVisibility(View.GONE);
                    try {
                        view.findViewById(R.id.ad_divider).setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ((LinearLayout) holder.adLayout.getParent()).setVisibility(View.GONE);
            }

            /* Native Content Ads */
            try {
                // The single Google native ad view is moved into whichever row matches nativeAd1
                // or nativeAd2, so only one of those rows shows it at a time, and only on phones.
                if ((MFApp.isPhone()) && (nativeContentAd != null) && (nativeAdView != null) && (nativeAd1 == position || nativeAd2 == position)) {
                    FrameLayout frameParent = (FrameLayout) nativeAdView.getParent();
                    if (frameParent != null) {
                        frameParent.removeView(nativeAdView);
                    }
                    holder.native_ad.addView(nativeAdView);
                    holder.native_ad.setVisibility(View.VISIBLE);
                    try {
                        view.findViewById(R.id.native_ad_divider).setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ((nativeContentAd == null) & (facebookNativeAd != null & facebookAdView != null) && indexes.contains(position + 1)) {
                    ViewGroup ll = (ViewGroup) facebookAdView.getParent();
                    if (ll != null) {
                        ll.removeView(facebookAdView);
                    }
                    holder.native_ad.addView(facebookAdView);
                    holder.native_ad.setVisibility(View.VISIBLE);
                    // Divider
                    try {
                        view.findViewById(R.id.native_ad_divider).setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Other rows lose either native view they might still hold from recycling.
                    if (facebookAdView != null) {
                        holder.native_ad.removeView(facebookAdView);
                    }
                    if (nativeAdView != null) {
                        holder.native_ad.removeView(nativeAdView);
                    }
                    if (holder.native_ad != null) {
                        holder.native_ad.setVisibility(View.GONE);
                    }
                    // Divider
                    try {
                        view.findViewById(R.id.native_ad_divider).setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((LinearLayout) view).setWeightSum(numColumns);
            // Weight sum equals the column count so the visible columns share the width equally;
            // unused column views are hidden.
            if (numColumns == 1) {
                view.findViewById(R.id.col2).setVisibility(View.GONE);
                view.findViewById(R.id.col3).setVisibility(View.GONE);
            } else if (numColumns == 2) {
                view.findViewById(R.id.col3).setVisibility(View.GONE);
            }
            for (int i = 0; i < numColumns; i++) {
                final View childView = i == 0 ? view.findViewById(R.id.col1) : i == 1 ? view.findViewById(R.id.col2) : i == 2 ? view.findViewById(R.id.col3) : null;
                // In single-column mode an empty cell means the row is past the end, so a blank
                // View is returned in place of the row.
                if (createCell(position, i, childView, holder) == false && numColumns == 1) {
                    view = null;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (view == null ? new View(mContext) : view);
    }

    /**
     * Picks the next cached banner container round-robin over the leading non-null slots, e.g.
     * with two containers the calls return 0, 1, 0, 1. When none are cached it returns 0 and sets
     * the cursor to 1.
     */
    private int getAdIndex() {
        int idx = 0;
        int adsCnt = 0;
        for (int i = 0; i < 5; i++) {
            if (adView[i] != null)
                adsCnt++;
            else
                break;
        }
        if (ad_position < adsCnt) {
            idx = ad_position;
            ad_position++;
            if (idx >= 5) {
                ad_position = 0;
                idx = 0;
            }
            return idx;
        } else {
            // When the cursor reaches the count it is reset to 1 and slot 0 is returned, so the
            // next call returns slot 1.
            if (ad_position >= adsCnt) {
                ad_position = 0;
                ad_position++;
            }
        }
        return 0;
    }

    /**
     * Detaches all five cached containers from the layout, whichever of them it holds.
     */
    private void removeAds(FrameLayout adLayout) {
        for (int i = 0; i < 5; i++) {
            try {
                adLayout.removeView(adView[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests one Google native ad when running on a phone with valid native row indexes and when
     * no ad is loaded yet; on failure it tries the Facebook ad. The ad unit comes from the
     * section's banner code or the app default.
     */
    private void loadNativeAd() {
        if (MFApp.isPhone() && nativeAd1 >= 0 && nativeAd2 > 0 && nativeAdView == null && nativeContentAd == null) {
            final SectionHandler.NewsSection section = SectionFront.mSection;
            final String DFPNativeAdUnitId = getSectionTargetingAdCode(section);

            AdLoader.Builder adBuilder = new AdLoader.Builder(mContext, DFPNativeAdUnitId)
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // If this callback occurs after the activity is destroyed, you must call
                            // destroy and return or you may get a memory leak.
                            Activity act = (Activity) mContext;
                            // The listener can fire after the activity has closed; the ad is then
                            // destroyed instead of being stored.
                            if (act.isDestroyed()) {
                                unifiedNativeAd.destroy();
                                return;
                            }
                            Log.d("Google Ad:", "Loaded google native ad.");
                            // Only the fields are set here; the ad appears when getView next draws
                            // row nativeAd1 or nativeAd2.
                            nativeContentAd = unifiedNativeAd;
                            LayoutInflater inflater = (LayoutInflater) mContext
                                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                            nativeAdView =
                                    (UnifiedNativeAdView) inflater.inflate(R.layout.native_ad_non_timeline, null);
                            populateContentAdView();
                        }
                    });

            AdLoader adLoader = adBuilder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Handle the failure by showing lower priority ad.
                    Log.w("Google Ad:", "DFP native ad failed to load: " + errorCode);
                    // showNativeAd is the fallback, and on phones it only loads when
                    // fallback_to_fb is on.
                    showNativeAd();
                }

                @Override
                public void onAdOpened() {
                    // A tap on the ad is logged to both analytics with provider DFP.
                    Analytics.logEvent("Advertisement Tapped", "Selection", "Native Ad");
                    FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped").
                            add(FBAnalytics.Param.AD_TYPE, "Native").
                            add(FBAnalytics.Param.AD_PROVIDER, "DFP").
                            build());
                    Log.d("Google Ad:", "DFP Native ad opened..");
                    super.onAdOpened();
                }
            }).build();

            adLoader.loadAd(new PublisherAdRequest.Builder().build());
        }
    }

    /**
     * The current Facebook native ad; replacing it makes callbacks from an older instance be
     * ignored.
     */
    private NativeAd facebookNativeAd = null;
    /**
     * Loads a Facebook native ad into facebookAdView; on phones it runs only when fallback_to_fb
     * is set, while on other devices it always loads.
     */
    private void showNativeAd() {
        if (MFApp.isPhone() && !fallback_to_fb) {
            return;
        }
        facebookNativeAd = new NativeAd(mContext, facebookPlacementID);
        facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig().withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL).withAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.w("Facebook Ad", "onError: " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    // A callback for an ad other than the current one is dropped.
                    if (facebookNativeAd == null || (facebookNativeAd != ad)) {
                        return;
                    }
                    if (facebookNativeAd != null)
                        facebookNativeAd.unregisterView();

                    LayoutInflater inflater = (LayoutInflater) mContext
                            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    facebookAdView = (FrameLayout) inflater.inflate(R.layout.native_ad_facebook_non_timeline, null);

                    TextView nativeAdTitle = facebookAdView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = facebookAdView.findViewById(R.id.native_ad_media);
                    Button nativeAdCallToAction = facebookAdView.findViewById(R.id.native_ad_call_to_action);
                    TextView nativeAdSponsor = facebookAdView.findViewById(R.id.txt_sponsor);

                    nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());

                    // The call-to-action button keeps its space but is hidden when the ad has no
                    // call to action.
                    nativeAdCallToAction.setVisibility(facebookNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
                    nativeAdSponsor.setText(facebookNativeAd.getSponsoredTranslation());
                    // Create the AdChoicesView
                    LinearLayout adChoicesContainer = facebookAdView.findViewById(R.id.ad_choices_container);
                    AdOptionsView adChoicesView = new AdOptionsView(mContext, facebookNativeAd, null);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adChoicesView, 0);

                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdCallToAction);
                    // Only the call-to-action button is registered as clickable; the media view
                    // shows the ad's media.
                    facebookNativeAd.registerViewForInteraction(facebookAdView, nativeAdMedia, clickableViews);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Analytics.logEvent("Advertisement Tapped", "Selection", "Native Ad");
                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped").
                        add(FBAnalytics.Param.AD_TYPE, "Native").
                        add(FBAnalytics.Param.AD_PROVIDER, "Facebook").
                        build());
                Log.d("Facebook Ad", "FB Native ad clicked.");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        }).build());
    }

    /**
     * Uses the section's article banner ad code and falls back to the app's default DFP banner ad
     * when it is empty.
     */
    private String getSectionTargetingAdCode(SectionHandler.NewsSection section) {
        final String bannerAdId = new SectionTable().getArticleBannerAd(section.mSectionId, false);
        if (TextUtils.isEmpty(bannerAdId))
            return new ConfigPrefs.AppPrefs(mContext).getDfpBannerAd();

        return bannerAdId;
    }

    /**
     * Fills the inflated native view: "SPONSORED" goes in the date slot, the headline goes in the
     * title, and the first image, if any, goes in the thumbnail. The ad object is bound only after
     * these asset views are registered.
     */
    private void populateContentAdView() {
        ((TextView) nativeAdView.findViewById(R.id.pubDate)).setText("SPONSORED");
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.title));
        ImageView nativeAdImage = (ImageView) nativeAdView.findViewById(R.id.thumbnail);
        nativeAdImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        nativeAdView.setImageView(nativeAdImage);
        ((TextView) nativeAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) nativeAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // Assign native ad object to the native view.
        nativeAdView.setNativeAd(nativeContentAd);

    }

    /**
     * Stores a ready banner container in the first free of the five slots; a container arriving
     * when all are full is dropped. The redraw lets rows pick it up.
     */
    @Override
    public void onAdContainerReady(View view) {
        for (int i = 0; i < 5; i++) {
            if (adView[i] == null) {
                adView[i] = view;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * position is one-based here, as getView passes position + 1.
     */
    private boolean isAdNeeded(final int position) {
        if (adPositions.contains(position)) {
            return true;
        }
        return false;
    }

    /**
     * Starts five banner waterfalls with this adapter as the listener, so each ready container
     * reaches onAdContainerReady and fills one adView slot.
     */
    public void getAds() {
        for (int i = 0; i < 5; i++) {
            AdUtils.initBannerAdWaterFall(mContext, SectionFront.mSection, this, false);

        }
    }

    /**
     * Called through the AudioPlayer callback when a segment ends; it plays the next segment of
     * the same story if the media list has one, e.g. after segment 2 of a 3-item list nothing more
     * plays.
     */
    @Override
    public void playNextAudio(int contentIndex, int segmentIndex) {
        // play next segment
        int nextIndex = segmentIndex + 1;
        try {
            JSONArray mediaList = new JSONArray(SectionFront.mContentList.get(contentIndex).getMediaList());
            if (mediaList != null && mediaList.length() > 0 && !mediaList.isNull(0) && mediaList.length() > nextIndex) {
                JSONObject mediaNext = (JSONObject) mediaList.getJSONObject(nextIndex);

                if (mediaNext != null)
                    playSegmentAudio(contentIndex, nextIndex);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCallBackListner(AudioPlayer.AdapterCallBackListener l) {
        callBackListener = l;
    }

    /**
     * Builds "section::title::url" with every "/" replaced by "-", e.g. url "a/b.mp3" becomes
     * "a-b.mp3". Titles longer than 25 characters are cut to 25, and a null title becomes the text
     * "null" through string concatenation. The same name is used for the queue entry, the
     * DownloadManager file and the downloaded check.
     */
    public static String generateFileName(final String title, final String url) {
        String fileTitle = title;
        if (!TextUtils.isEmpty(title)) {
            if (title.length() > MAX_FILE_NAME_CHAR_LENGTH) {
                fileTitle = title.substring(0, MAX_FILE_NAME_CHAR_LENGTH);
            }
        }
        String fileUrl = generateFileIdentifier(url);
        return (SectionHandler.getCurrentSection() + "::" + fileTitle + "::" + fileUrl).replaceAll("/", "-");
    }

    /**
     * Returns the URL unchanged, so callers checking it for emptiness are checking the URL itself.
     */
    private static String generateFileIdentifier(String url) {
        String ret = url;
        return ret;
    }

    /**
     * Loads ad and display settings: it starts the banner loads, reads native ad rows, works out
     * banner start row and frequency, reads the Facebook fallback config, loads the native ad, and
     * sets the paid-icon flags, time zone and row count.
     */
    public void initAdapterSettings(Context context) {
        try {
            final ConfigPrefs.AppPrefs mAppPrefs = new ConfigPrefs.AppPrefs(context);
            try {
                getAds();
                // Resource values are one-based, so one is subtracted to compare against
                // zero-based positions in getView.
                nativeAd1 = context.getResources().getInteger(R.integer.nativeAd1) - 1; //  0 element based indexing
                nativeAd2 = context.getResources().getInteger(R.integer.nativeAd2) - 1;
                AdProperties adProperties;
                AdProperties defAdProperties;
                // Section ad JSON takes precedence over the app-wide banner ad JSON, field by
                // field, in the two lookups below.
                if (SectionFront.mSection != null && !TextUtils.isEmpty(SectionFront.mSection.mBannerAdJson)) {
                    adProperties = new AdProperties(SectionFront.mSection.mBannerAdJson);
                } else
                    adProperties = new AdProperties("");

                if (!TextUtils.isEmpty(mAppPrefs.getBannerAds())) {
                    defAdProperties = new AdProperties(mAppPrefs.getBannerAds());
                } else
                    defAdProperties = new AdProperties("");

                String startRow = (!TextUtils.isEmpty(adProperties.getSectionInlineStartRow()) ?
                        adProperties.getSectionInlineStartRow() :
                        defAdProperties.getSectionInlineStartRow());
                String freqStr = (!TextUtils.isEmpty(adProperties.getSectionInlineFreq()) ?
                        adProperties.getSectionInlineFreq() : defAdProperties.getSectionInlineFreq());
                // Resource defaults apply when neither JSON gives a value; a value that fails to
                // parse reaches the catch below, which also uses the defaults.
                if (!TextUtils.isEmpty(startRow))
                    firstAdRowIndex = Integer.parseInt(startRow);
                else
                    firstAdRowIndex = context.getResources().getInteger(R.integer.firstAdRowNumber);

                if (!TextUtils.isEmpty(freqStr))
                    adFrequency = Integer.parseInt(freqStr);
                else
                    adFrequency = context.getResources().getInteger(R.integer.adFrequency);

            } catch (Exception e) {
                e.printStackTrace();
                firstAdRowIndex = context.getResources().getInteger(R.integer.firstAdRowNumber);
                adFrequency = context.getResources().getInteger(R.integer.adFrequency);
            }

            // Built after both values are settled, so getView always has a row set, even if
            // parsing failed.
            adPositions = AdUtils.getAdPositions(firstAdRowIndex, adFrequency);

            try {
                final String nativeAdJson = mAppPrefs.getNativeAds();
                if (!TextUtils.isEmpty(nativeAdJson)) {
                    JSONObject object = new JSONObject(nativeAdJson);
                    // Only the string "1" turns on the Facebook fallback; the indexes and
                    // placement id are read only in that case.
                    fallback_to_fb = (object.optString("fallback_to_fb").equals("1") ? true : false);
                    if (fallback_to_fb) {
                        JSONArray arr = object.getJSONArray("indexes");
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                // Each element is cast to Integer, so a non-integer value throws
                                // and the remaining indexes and the placement id are skipped.
                                indexes.add((Integer) arr.get(i));
                            }
                            facebookPlacementID = object.getString("fanid_android");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after fallback_to_fb is known, because a failed Google load falls back to
            // showNativeAd, which checks it.
            loadNativeAd();
            canUsePaidContentIcon = canUsePaidContentIcon(SectionFront.mSection);
            usePaidContentIcon = mContext.getResources().getBoolean(R.bool.usePaidContentIcon);
            final ConfigPrefs.AppPrefs prefs = new ConfigPrefs.AppPrefs(mContext);
            timeZone = prefs.getTimezone();

            // Same rounding as getCount, so the row count is ready before the first draw.
            if (SectionFront.mContentList != null) {
                count = SectionFront.mContentList.size();
                if (numColumns > 1) {
                    while ((count % numColumns) > 0) count++;
                    count = count / numColumns;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared handler for the single-audio layout: the download icon starts or cancels a download,
     * and any other tagged view, either the cell or its thumbnail, plays the whole story.
     */
    @Override
    public void onClick(View v) {
        try {
            int tag = (int) v.getTag();
            // A negative index is ignored.
            if (tag < 0)
                return;
            if (v.getId() == R.id.downloadIcon) {
                final ContentTable.ContentItem story = SectionFront.mContentList.get(tag);
                final String title = story.getTitle();
                final String url = story.getUri();
                final String finalFile = generateFileName(title, url);
                // Nothing happens for a locked story or an already-downloaded file; otherwise an
                // active download offers a cancel dialog and a new one needs a connection.
                if (isSubscribed(tag, mContext) && !isFileDownloaded(mContext, finalFile)) {
                    if (checkIfDownloadInProgress(finalFile)) {
                        final Runnable okRunnable = new Runnable() {
                            public void run() {
                                cancelDownload(url, finalFile);
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                }, 100);
                            }
                        };
                        Utils.showDialog((Activity) mContext, R.string.cancel_download_text, R.string.download_cancel_confirm_text, R.string.yes, R.string.no, okRunnable, null);
                    } else if (NetworkHelper.isNetworkConnected(mContext, true)) {
                        if (!TextUtils.isEmpty(generateFileIdentifier(url))) {
                            downloadAudioSegment(url, finalFile);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(mContext, R.string.invalid_file_format, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                if (isSubscribed(tag, mContext)) {
                    // Segment -1 selects the whole story, not one segment.
                    playSegmentAudio(tag, -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
