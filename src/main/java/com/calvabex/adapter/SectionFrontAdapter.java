/*
 * Binds section-front list rows to a shared content list, filling one to three cells per row. The
 * constructor chooses the normal or the timeline row layouts once, from shallUseTimelineUI, before
 * any row is drawn. getView lets the base adapter inflate or reuse the row and supply its
 * ViewHolder. It then maps each column to a content index and hands the cell to createCell, which
 * fills the thumbnail, media badges, title, description and timestamp. Row 0 may be a feature row,
 * and when it is, later cell indexes shift.
 */
package com.calvabex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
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
import com.calvabex.utils.Utils;

import java.sql.Timestamp;
import java.util.ArrayList;

public class SectionFrontAdapter extends SectionFrontBaseAdapter {

    public SectionFrontAdapter(Context context, SectionHandler.NewsSection newsSection,
                               ArrayList<ContentTable.ContentItem> contentList, ListView listView) {
        super(context, newsSection, contentList, listView, -1, -1);

        int rowLayout = R.layout.section_front_row;
        int featureRowLayout = R.layout.section_front_feature_row;

        // mContentList is already set by the super call, so the items can decide the layout here.
        // The timeline layouts also switch the base adapter to card-style cells.
        if (shallUseTimelineUI()) {
            rowLayout = R.layout.timeline_row;
            featureRowLayout = R.layout.timeline_feature_row;
            super.setUseCardStyleCells(true);
        }
        super.setRowLayoutResource(rowLayout);
        super.setFeatureRowLayoutResource(featureRowLayout);
    }

    /**
     * Returns true on phones when the first item is of type 1, 5 or 3, and on tablets when every
     * item has an icon. An empty list makes get(0) throw on phones; the exception is caught and
     * the result is false.
     */
    private boolean shallUseTimelineUI() {
        try {
            if (MFApp.isPhone()) {
                int type = mContentList.get(0).getType();
                return type == 1 ||
                        type == 5 ||
                        type == 3;
            } else {
                int count = mContentList.size();
                for (int i = 0; i < count; i++) {
                    if (TextUtils.isEmpty(mContentList.get(i).getIconPath()))
                        return false;
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fills the cell for column i of list row relativePos. Returns false when the cell is null or
     * lies past the end of the list, and true once it is bound. One holder is shared by every cell
     * of a row, so after the call its view fields point at this cell's views.
     */
    private boolean createCell(int relativePos, int i, View vCell, ViewHolder holder) {

        if (vCell == null) {
            return false;
        }
        int colCount = super.getListColumnCount();

        //because feature row occupies 2 columns.
        int absPos = relativePos * colCount + i;
        // With two columns the feature row shows a single item, so later rows start one index
        // earlier. Example: relativePos 1, i 0 gives 1*2+0 = 2, reduced to 1, the item right after
        // the feature. With three columns the feature row holds items 0 to 2 and no shift applies.
        if (relativePos > 0 && super.shallUseFeatureRow() && colCount == 2) {
            absPos--;
        }

        if (absPos >= mContentList.size()) {
            // In a one-column row an empty cell collapses. With more columns, INVISIBLE keeps its
            // share of the row width, so the filled cells keep their size.
            int visibility = colCount == 1 ? View.GONE : View.INVISIBLE;
            vCell.setVisibility(visibility);
            return false;
        }

        vCell.setVisibility(View.VISIBLE);
        // The tag carries the content index to the click listener. That listener is the hosting
        // context cast to SectionFrontActivity, so the adapter must run inside that activity.
        vCell.setTag(absPos);

        vCell.setOnClickListener((SectionFrontActivity) getContext());
        ContentTable.ContentItem currentContent = mContentList.get(absPos);

        String imageIconUrl = currentContent.getIconPath();
        // An icon path that is empty, or the literal text "null" in any case, counts as no image.
        boolean shallUseImageIcon = (!TextUtils.isEmpty(imageIconUrl) && !imageIconUrl.equalsIgnoreCase("null"));

        holder.contentType = (ImageView) vCell.findViewById(R.id.type);
        holder.ivPlayIcon = (ImageView) vCell.findViewById(R.id.ivPlayIcon);

        // Badge views are looked up only when canShowMediaIcons allows, and every later use of
        // them sits behind the same check.
        if (canShowMediaIcons()) {
            holder.photoCount = (TextView) vCell.findViewById(R.id.photoCount);
            holder.photosIcon = (ImageView) vCell.findViewById(R.id.photos);
            holder.videoIcon = (ImageView) vCell.findViewById(R.id.video);
        }

        holder.icon = (ImageView) vCell.findViewById(R.id.thumbnail);
        // This is our Description
        holder.desc = (TextView) vCell.findViewById(R.id.description);

        if (shallUseImageIcon) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(MFApp.getContext()).load(imageIconUrl).into(holder.icon);

            // Types 5 and 3 get the play overlay and the play badge. Type 2 gets the gallery badge
            // with the media count. Other types show the play overlay only when the item has
            // video.
            if (currentContent.getType() == 5 ||
                    currentContent.getType() == 3) {
                if (canShowMediaIcons()) {
                    holder.photoCount.setVisibility(View.GONE);
                    holder.photosIcon.setVisibility(currentContent.getMediaCount() > 1 ? View.VISIBLE : View.GONE);
                    holder.videoIcon.setVisibility(View.GONE);
                }
                holder.ivPlayIcon.setVisibility(View.VISIBLE);
                holder.contentType.setVisibility(View.VISIBLE);
                holder.contentType.setImageResource(R.drawable.play);

            } else if (currentContent.getType() == 2) {
                holder.ivPlayIcon.setVisibility(View.GONE);
                holder.contentType.setVisibility(View.VISIBLE);
                holder.contentType.setImageResource(R.drawable.gallery);
                if (canShowMediaIcons()) {
                    holder.photosIcon.setVisibility(View.VISIBLE);
                    holder.photoCount.setVisibility(View.VISIBLE);
                    holder.photoCount.setText(currentContent.getMediaCount() + "");
                    holder.videoIcon.setVisibility(View.GONE);
                }
            } else {
                holder.ivPlayIcon.setVisibility(currentContent.hasVideo() ? View.VISIBLE : View.GONE);
                holder.contentType.setVisibility(View.GONE);
                if (canShowMediaIcons()) {
                    holder.photoCount.setVisibility(View.GONE);
                    holder.photosIcon.setVisibility(currentContent.getMediaCount() > 1 ? View.VISIBLE : View.GONE);
                    holder.videoIcon.setVisibility(currentContent.hasVideo() ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            // Without an image every overlay and badge is hidden, because a recycled cell may
            // still show them from an earlier item.
            holder.icon.setVisibility(View.GONE);
            holder.contentType.setVisibility(View.GONE);
            holder.ivPlayIcon.setVisibility(View.GONE);
            if (canShowMediaIcons()) {
                holder.photoCount.setVisibility(View.GONE);
                holder.photosIcon.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.GONE);
            }
        }

        holder.title = (TextView) vCell.findViewById(R.id.title);
        holder.pubDate = (TextView) vCell.findViewById(R.id.pubDate);

        String title = null;
        SectionHandler.NewsSection sectionItem;

        sectionItem = SectionHandler.getSection(currentContent.getSectionID());
        if (currentContent.getTitle() != null) {
            title = currentContent.getTitle();
            // Paid items in sections where the lock icon applies, and items flagged as outside the
            // allowed location, get the styled title from getSpannableString.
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

        String description = currentContent.getDescription();

        // holder.desc is null for layouts without a description view. Otherwise the text is shown
        // after Utils.stripHTMLTags, or the view is hidden when the text is empty.
        if (holder.desc != null && !TextUtils.isEmpty(description)) {
            String strippedStrings = Utils.stripHTMLTags(description);
            holder.desc.setText(strippedStrings);
            holder.desc.setVisibility(View.VISIBLE);
        } else if (holder.desc != null) {
            holder.desc.setVisibility(View.GONE);
        }

        // The modified publish date takes precedence over the original. When neither exists, the
        // date view is left untouched.
        Timestamp pubDate = currentContent.getModifiedPubDate();
        if (pubDate == null) {
            pubDate = currentContent.getPubDate();
        }
        if (pubDate != null) {
            String timeZone = super.getTimeZone();
            // Times are converted to the adapter's time zone only for items whose section is
            // unknown or has no URL, and only when a non-empty zone is set.
            boolean isLocalTime = (sectionItem == null || sectionItem.mUrl == null);
            if (isLocalTime && timeZone != null && !timeZone.isEmpty()) {
                pubDate = ArticleTimeStamp.convertToLocalTime(pubDate, timeZone);
            }
            String timeStamp = ArticleTimeStamp.getTimeStamp(getContext(), pubDate, false);
            // Live video hides the date. Otherwise the text color comes from ArticleTimeStamp for
            // that date, as a color string parsed by Color.parseColor.
            if (currentContent.isLiveVideo()) {
                holder.pubDate.setVisibility(View.GONE);
            } else {
                holder.pubDate.setVisibility(View.VISIBLE);
                holder.pubDate.setText(timeStamp);
                String timestampColor = ArticleTimeStamp.getTimeStampColor(getContext(), pubDate);
                holder.pubDate.setTextColor(Color.parseColor(timestampColor));
            }
        }

        return true;
    }

    /**
     * Takes the row view from the base adapter and the ViewHolder stored in its tag, then fills
     * the row's cells for this list position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) vi.getTag();

        int colCount = super.getListColumnCount();

        // The feature row uses cell1 and, with more than two columns, also cell2 and cell3. A
        // missing cell1 is only logged, since createCell returns false for null.
        if (position == 0 && super.shallUseFeatureRow()) {
            View cell = vi.findViewById(R.id.cell1);
            if (cell == null) {
                Log.d("getView()", "cell is null");
            }
            createCell(position, 0, cell, holder);

            if (colCount > 2) {
                createCell(position, 1, vi.findViewById(R.id.cell2), holder);
                createCell(position, 2, vi.findViewById(R.id.cell3), holder);
            }
        } else {

            LinearLayout contentLayout = (LinearLayout) vi.findViewById(R.id.contentLayout);
            if (contentLayout != null) {
                LinearLayout.LayoutParams contentLParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                if (contentLParams == null) {
                    contentLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Only the first list row gets the header offset as its top margin. Resetting the
                // margin to 0 on other rows matters because row views are recycled.
                if (position == 0) {
                    contentLParams.topMargin = vi.getResources().getDimensionPixelSize(R.dimen.adapterHeaderOffset);
                } else {
                    contentLParams.topMargin = 0;
                }
                contentLayout.setLayoutParams(contentLParams);
            }
            ((LinearLayout) vi).setWeightSum(colCount);
            // Unused columns are removed so the remaining ones share the weight sum of colCount.
            if (colCount == 1) {
                vi.findViewById(R.id.col2).setVisibility(View.GONE);
                vi.findViewById(R.id.col3).setVisibility(View.GONE);
            } else if (colCount == 2) {
                vi.findViewById(R.id.col3).setVisibility(View.GONE);
            }

            for (int i = 0; i < colCount; i++) {
                View cell = null;

                if (i == 0) {
                    cell = vi.findViewById(R.id.col1);
                } else if (i == 1) {
                    cell = vi.findViewById(R.id.col2);
                } else if (i == 2) {
                    cell = vi.findViewById(R.id.col3);
                }

                boolean isVisible = createCell(position, i, cell, holder);
                // In a single-column list a row with no item drops the recycled view, and a bare
                // empty View is returned in its place.
                if (!isVisible && colCount == 1) {
                    vi = null;
                    break;
                }
            }
        }

        if (vi == null) {
            return new View(getContext());
        } else
            return vi;
    }
}
