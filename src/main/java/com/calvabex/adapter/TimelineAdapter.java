/*
 * Binds timeline rows of card-style cells to items of a shared content list; each cell carries a
 * thumbnail, media badges, a title, an optional description and a timestamp. The base adapter is
 * given the timeline row layout and inflates or reuses the rows. getView hides the unused columns
 * and calls createCell for each column, which turns the row position and column into an index into
 * mContentList. There is no feature row here, so every row holds up to colCount items.
 */
package com.calvabex.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.database.ContentTable;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.ArticleTimeStamp;
import com.calvabex.utils.Constants;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;

public class TimelineAdapter extends SectionFrontBaseAdapter {

    public TimelineAdapter(Context context, SectionHandler.NewsSection newsSection,
                           ArrayList<ContentTable.ContentItem> contentList, ListView listView) {
        super(context, newsSection, contentList, listView,
                R.layout.timeline_row, -1);

        super.setUseCardStyleCells(true);
    }

    /**
     * Fills column i of list row relativePos, at index relativePos * colCount + i with no offset;
     * with three columns, row 2 shows items 6, 7 and 8. Views are looked up inside cellWithImage
     * and stored in the shared holder, which replaces the previous cell's references.
     */
    private void createCell(int relativePos, int i, View vCell, ViewHolder holder) {
        int colCount = super.getListColumnCount();
        int absPos = relativePos * colCount + i;

        // Cells past the end stay INVISIBLE, so the filled cells keep their share of the row
        // width.
        if (absPos >= mContentList.size()) {
            vCell.setVisibility(View.INVISIBLE);
            return;
        }
        vCell.setVisibility(View.VISIBLE);
        vCell.setTag(absPos);
        // The tag passes the item index to the click listener, which is the SectionFrontActivity
        // context.
        vCell.setOnClickListener((SectionFrontActivity) getContext());
        if (mContentList.get(absPos) != null) {
            ContentTable.ContentItem currentContent = mContentList.get(absPos);
            String imageIconUrl = currentContent.getIconPath();
            // A blank path, or the literal text "null" in any case, counts as no image.
            boolean shallUseImageIcon = (!TextUtils.isEmpty(imageIconUrl) && !imageIconUrl.equalsIgnoreCase("null"));

            // Only the image variant of the cell is used. The other variant is INVISIBLE, so it
            // still takes up its space.
            vCell.findViewById(R.id.cellWithoutImage).setVisibility(View.INVISIBLE);

            View cellWithImage = vCell.findViewById(R.id.cellWithImage);
            cellWithImage.setVisibility(View.VISIBLE);

            holder.desc = (TextView) cellWithImage.findViewById(R.id.description);
            holder.contentType = (ImageView) cellWithImage.findViewById(R.id.type);
            holder.photoCount = (TextView) cellWithImage.findViewById(R.id.photoCount);
            holder.photosIcon = (ImageView) cellWithImage.findViewById(R.id.photos);
            holder.videoIcon = (ImageView) cellWithImage.findViewById(R.id.video);

            holder.icon = (ImageView) cellWithImage.findViewById(R.id.thumbnail);
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);


            // Without an image the app icon is loaded as a placeholder, which also replaces any
            // thumbnail left in a recycled cell.
            if (shallUseImageIcon) {
                Glide.with(MFApp.getContext()).load(imageIconUrl).into(holder.icon);
            } else {
                Glide.with(MFApp.getContext()).load(R.drawable.app_icon).into(holder.icon);
            }

            int type = currentContent.getType();

            // Types 5 and 3 get the play badge and type 2 gets the gallery badge with the media
            // count. Other types show the photos icon for more than one media item and the video
            // icon when the item has video.
            if (type == 5 || type == 3) {
                holder.photosIcon.setVisibility(currentContent.getMediaCount() > 1 ? View.VISIBLE : View.GONE);
                holder.photoCount.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.GONE);
                holder.contentType.setVisibility(View.VISIBLE);
                holder.contentType.setImageResource(R.drawable.play);
            } else if (type == 2) {
                holder.contentType.setVisibility(View.VISIBLE);
                holder.contentType.setImageResource(R.drawable.gallery);
                holder.photosIcon.setVisibility(View.VISIBLE);
                holder.photoCount.setVisibility(View.VISIBLE);
                holder.photoCount.setText(currentContent.getMediaCount() + "");
                holder.videoIcon.setVisibility(View.GONE);
            } else {
                holder.photoCount.setVisibility(View.GONE);
                holder.contentType.setVisibility(View.GONE);
                holder.photosIcon.setVisibility(currentContent.getMediaCount() > 1 ? View.VISIBLE : View.GONE);
                holder.videoIcon.setVisibility(currentContent.hasVideo() ? View.VISIBLE : View.GONE);
            }

            holder.title = (TextView) cellWithImage.findViewById(R.id.title);
            holder.pubDate = (TextView) cellWithImage.findViewById(R.id.pubDate);

            String title = null;
            SectionHandler.NewsSection sectionItem;

            sectionItem = SectionHandler.getSection(currentContent.getSectionID());
            if (currentContent.getTitle() != null) {
                title = currentContent.getTitle();
                // Paid items in sections that allow the lock icon, and items flagged as outside
                // the location, get the styled title from getSpannableString.
                if ((super.canShowLockIcon(sectionItem) && currentContent.isPaid())
                        || currentContent.getGeoFlag() == Constants.GEO_OUT_LOCATION) {
                    SpannableString sb = getSpannableString(title);
                    holder.title.setText(sb);
                } else {
                    holder.title.setText(title);
                }
            } else {
                holder.title.setText("");
            }

            // The description appears only on cells without an image, and its text is shown as
            // stored.
            if (holder.desc != null && !shallUseImageIcon && !TextUtils.isEmpty(currentContent.getDescription())) {
                holder.desc.setText(currentContent.getDescription());
                holder.desc.setVisibility(View.VISIBLE);
            } else if (holder.desc != null) {
                holder.desc.setVisibility(View.GONE);
            }
            // The modified date takes precedence. It is converted to the adapter's time zone only
            // when the item's section is unknown or has no URL, and only when the zone is
            // non-empty.
            Timestamp pubDate = currentContent.getModifiedPubDate();
            if (pubDate == null) {
                pubDate = currentContent.getPubDate();
            }
            if (pubDate != null) {
                String timeZone = super.getTimeZone();
                boolean isLocalTime = (sectionItem == null || sectionItem.mUrl == null);
                if (isLocalTime && timeZone != null && !timeZone.isEmpty()) {
                    pubDate = ArticleTimeStamp.convertToLocalTime(pubDate, timeZone);
                }
                String timeStamp = ArticleTimeStamp.getTimeStamp(getContext(), pubDate, false);
                if (currentContent.isLiveVideo()) {
                    holder.pubDate.setVisibility(View.GONE);
                } else {
                    holder.pubDate.setVisibility(View.VISIBLE);
                    // When this adapter's own section has type 11, the line shows the item's
                    // section label, a bullet and the time. Otherwise the time is shown
                    // upper-cased.
                    if (newsSection.mSectionType == 11 && sectionItem != null) {
                        holder.pubDate.setText(sectionItem.mLabel + "  \u25CF  " + timeStamp);
                    } else {
                        holder.pubDate.setText(timeStamp.toUpperCase());
                    }
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) vi.getTag();

        // The row width is split into colCount equal weights, and the columns not in use are
        // removed.
        int colCount = super.getListColumnCount();
        ((LinearLayout) vi).setWeightSum(colCount);

        if (colCount == 1) {
            vi.findViewById(R.id.col2).setVisibility(View.GONE);
            vi.findViewById(R.id.col3).setVisibility(View.GONE);
        } else if (colCount == 2) {
            vi.findViewById(R.id.col3).setVisibility(View.GONE);
        }

        // Every column is passed to createCell, including those past the end of the list, which it
        // leaves INVISIBLE.
        for (int i = 0; i < colCount; i++) {
            View cell = null;
            if (i == 0) {
                cell = vi.findViewById(R.id.col1);
            } else if (i == 1) {
                cell = vi.findViewById(R.id.col2);
            } else if (i == 2) {
                cell = vi.findViewById(R.id.col3);
            }
            createCell(position, i, cell, holder);
        }
        return vi;
    }
}
