/*
 * Styles a grid of home-screen rows on tablets by giving each cell padding, layout margins and a
 * white RectDrawable background, all chosen from its adapter view type, its span index and where
 * it sits in a run of like cells. getItemOffsets does nearly all the work and leaves outRect
 * mostly untouched. Instead it writes to the view's padding, its GridLayoutManager.LayoutParams
 * margins and its background, finding where a run ends by peeking at the view types of the next
 * few adapter positions. onDrawOver then draws a one-pixel divider over each visible SMALL_STORY
 * cell, inside the bottom padding that getItemOffsets gave it. Column counts come from
 * MyHomeColumnsHelper once, in the constructor.
 */
package com.calvabex.myhome_section;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.adapter.MyHomeSectionAdapter.RowType;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.DrawableUtils.RectDrawable;

public class MyHomeContentItemDecorationTablet extends RecyclerView.ItemDecoration {

    /**
     * Column counts are read once from MyHomeColumnsHelper in the constructor; being final, later
     * changes in the helper are not seen by this instance.
     */
    private final int MEDIA_COLUMN_COUNT;
    private final int CHILD_SECTION_COLUMN_COUNT;
    private final int MORE_CHILD_SECTION_COLUMN_COUNT;
    /**
     * space is the full gap in pixels; half of it, by integer division so 15 gives 7, serves as
     * the inner cell spacing and as the divider inset.
     */
    int space;
    /**
     * Drawn only for SMALL_STORY cells in onDrawOver; its bounds are reset before each draw, so
     * one instance serves every cell.
     */
    Drawable divider;

    public MyHomeContentItemDecorationTablet(int space, Drawable divider) {
        this.space = space;
        this.divider = divider;

        this.MEDIA_COLUMN_COUNT = MyHomeColumnsHelper.getInstance().getMediaItemColumnCount();
        this.CHILD_SECTION_COLUMN_COUNT = MyHomeColumnsHelper.getInstance().getChildSectionColumnCount();
        this.MORE_CHILD_SECTION_COLUMN_COUNT = MyHomeColumnsHelper.getInstance().getMoreSectionChildColumnCount();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int inset = space / 2;
        int top;
        int childCount = parent.getChildCount();
        int itemType;

        View child;

        // Without an adapter no view types can be read, so nothing is drawn.
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < childCount; i++) {
                child = parent.getChildAt(i);

                int position = parent.getChildAdapterPosition(child);
                // Children with no adapter position, which getChildAdapterPosition reports as a
                // negative value, are skipped because their view type can't be looked up.
                if (position >= 0)
                    itemType = adapter.getItemViewType(position);
                else
                    continue;
                switch (itemType) {
                    // one pixel divider inside the bottom inset of the cell
                    case RowType.SMALL_STORY:
                        // For a space of 16 the inset is 8, so the line falls inside the bottom
                        // padding of cellSpacing that getItemOffsets gives SMALL_STORY cells.
                        top = child.getBottom() - inset;
                        divider.setBounds(child.getLeft(), top, child.getRight(), top + 1);
                        divider.draw(c);
                        break;
                }

            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With no adapter the view is left as it is, with no padding, margin or background change.
        if (parent.getAdapter() == null) {
            return;
        }

        boolean top, left, right;
        top = left = right = false;
        int cellSpacing = space / 2;
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = parent.getAdapter().getItemCount();
        int type = parent.getAdapter().getItemViewType(position);

        Resources resource = parent.getContext().getResources();
        boolean isLandScapeMode = resource.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The cast needs the RecyclerView to use a GridLayoutManager. Margins are set on these
        // params directly rather than through outRect, and each is assigned, not added, so
        // repeated calls give the same value.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int span = lp.getSpanSize();
        int spanIndex = lp.getSpanIndex();

        switch (type) {

            case RowType.ALERT_ITEM:
            case RowType.ALERT_BUTTON_GROUP:
            case RowType.ALERT_LIST_GROUP:
                // Alert rows get equal top and bottom margins from a dimension; at position 0 the
                // top margin is overwritten further down.
                int alertMargin = resource.getDimensionPixelOffset(R.dimen.myhome_alert_vertical_margin);
                lp.topMargin = lp.bottomMargin = alertMargin;
               break;

            case RowType.MEDIA_ITEM:
                // check next index is also media cell
                int mediaColumnSum = position + MEDIA_COLUMN_COUNT;
                // Looks ahead MEDIA_COLUMN_COUNT positions. With 3 columns and 20 items, position
                // 10 reads 11, 12 and 13; if 12 is a SECTION_HEADER, isLastIndex becomes false and
                // the corner flags below turn on. At position 17 the sum 20 is not below count, so
                // isLastRow is true.
                boolean isLastRow = false;
                boolean isLastIndex = true;
                if (mediaColumnSum < count) {
                    for (int i = position + 1; i <= mediaColumnSum; i++) {
                        int newType = parent.getAdapter().getItemViewType(i);
                        if (type != newType) {
                            isLastIndex = false;
                            break;
                        }
                    }
                } else {
                    isLastRow = true;
                }

                // corners are rounded only for the last row of media cells
                if (spanIndex == 0) {
                    // Left column: full space on the outer edge and half on the inner edge; the
                    // fourth corner argument is rounded when the run ends within the look-ahead.
                    view.setPadding(space, 0, cellSpacing, 0);
                    left = isLastRow || !isLastIndex;
                } else if (spanIndex == MEDIA_COLUMN_COUNT - 1) {
                    // The last column mirrors the left one and rounds the third corner argument
                    // instead.
                    view.setPadding(cellSpacing, 0, space, 0);
                    top = isLastRow || !isLastIndex;
                } else {
                    // In portrait a middle span index is padded and rounded like the last column;
                    // in landscape it gets half spacing on both sides and no rounded corner.
                    if (!isLandScapeMode) {
                        view.setPadding(cellSpacing, 0, space, 0);
                        top = isLastRow || !isLastIndex;
                    } else
                        view.setPadding(cellSpacing, 0, cellSpacing, 0);
                }

                RectDrawable drawable = new RectDrawable(Color.WHITE);
                drawable.setCorners(0, 0, top ? space : 0, left ? space : 0);

                view.setBackground(drawable);

                break;
            case RowType.SECTION_HEADER:
                lp.topMargin = space;
                // Reads the type right after the header: when that row is a story, media or child
                // section cell, the header rounds only its first two corners so it joins the cells
                // below; otherwise all four are rounded.
                int newType = parent.getAdapter().getItemViewType(position + 1);
                RectDrawable cellDrawable = new RectDrawable(Color.WHITE);
                if (newType == RowType.FEATURE_STORY
                        || newType == RowType.SMALL_STORY
                        || newType == RowType.MEDIA_ITEM
                        || newType == RowType.CHILD_SECTION) {
                    cellDrawable.setCorners(space, space, 0, 0);
                } else
                    cellDrawable.setCorners(space, space, space, space);
                view.setBackground(cellDrawable);
                break;
            case RowType.CHILD_SECTION:

                // check next index is also media cell
                int mediaSum = position + CHILD_SECTION_COLUMN_COUNT;
                // Same look-ahead as for media but over CHILD_SECTION_COLUMN_COUNT, and here
                // lastIndex turns true when a different type is found, so the flags below are set
                // only near the end of the run.
                boolean lastRow = false;
                boolean lastIndex = false;
                if (mediaSum < count) {
                    for (int i = position + 1; i <= mediaSum; i++) {
                        int newTypes = parent.getAdapter().getItemViewType(i);
                        if (type != newTypes) {
                            lastIndex = true;
                            break;
                        }
                    }
                } else {
                    lastRow = true;
                }

                if (spanIndex == 0) {
                    right = lastIndex || lastRow;
                } else if (spanIndex == (CHILD_SECTION_COLUMN_COUNT * span) - span) {
                    // With every cell spanning span columns, the last column starts at count times
                    // span minus span; for 3 columns of span 2 that is span index 4. Middle
                    // columns get no rounded corner.
                    left = lastIndex || lastRow;
                }
                view.setPadding(cellSpacing, 0, cellSpacing, 0);


                RectDrawable childDrawable = new RectDrawable(Color.WHITE);
                childDrawable.setCorners(0, 0, left ? space : 0, right ? space : 0);
                view.setBackground(childDrawable);

                break;

            case RowType.MORE_SECTION_HEADER:
            case RowType.MORE_OTHER_SECTION_HEADER:
            case RowType.MORE_SECTION_PARENT:
                RectDrawable rectDrawable = new RectDrawable(Color.WHITE);
                if (type == RowType.MORE_SECTION_HEADER) {
                    lp.topMargin = space * 2;
                    rectDrawable.setCorners(space, space, 0, 0);
                } else {
                    rectDrawable.setCorners(0, 0, 0, 0);
                }

                // Header and parent rows of the more section get zero left and right item offsets.
                outRect.left = outRect.right = 0;
                view.setBackground(rectDrawable);

                break;

            case RowType.MORE_SECTION_CHILD:

                int moreSectionMediaColumnSum = position + MORE_CHILD_SECTION_COLUMN_COUNT;
                boolean isMoreSectionLastRow = false;
                boolean isMoreSectionLastIndex = false;
                if (moreSectionMediaColumnSum < count) {
                    // Unlike the other types, only the single position one full row ahead is
                    // checked. If it is another more-section child, parent or other header the run
                    // goes on; any other type, or running past the end, rounds the corner.
                    int newMoreSectionType = parent.getAdapter().getItemViewType(moreSectionMediaColumnSum);
                    if (newMoreSectionType == RowType.MORE_SECTION_CHILD
                            || newMoreSectionType == RowType.MORE_SECTION_PARENT
                            || newMoreSectionType == RowType.MORE_OTHER_SECTION_HEADER) {
                        isMoreSectionLastIndex = true;
                    }
                } else {
                    isMoreSectionLastRow = true;
                }

                // Both branches set the corner flags the same way; isShowMoreImages only decides
                // whether the cell also gets bottom padding of one space.
                if (MyHomeSectionModel.getInstance() != null && MyHomeSectionModel.getInstance().isShowMoreImages()) {

                    if (spanIndex == 0) {
                        right = isMoreSectionLastRow || !isMoreSectionLastIndex;
                    } else if (spanIndex == (MORE_CHILD_SECTION_COLUMN_COUNT * span) - span) {
                        left = isMoreSectionLastRow || !isMoreSectionLastIndex;
                    }

                    // no bottom space while more images are shown
                    view.setPadding(cellSpacing, 0, cellSpacing, 0);
                } else {
                    if (spanIndex == 0) {
                        right = isMoreSectionLastRow || !isMoreSectionLastIndex;
                    } else if (spanIndex == (MORE_CHILD_SECTION_COLUMN_COUNT * span) - span) {
                        left = isMoreSectionLastRow || !isMoreSectionLastIndex;
                    }

                    //  apply bottom space below the box
                    view.setPadding(cellSpacing, 0, cellSpacing, space);
                }

                RectDrawable moreSectionDrawable = new RectDrawable(Color.WHITE);
                moreSectionDrawable.setCorners(0, 0, left ? space : 0, right ? space : 0);
                view.setBackground(moreSectionDrawable);

                break;

            case RowType.FEATURE_STORY:
            case RowType.SMALL_STORY: {

                // The story look-ahead is fixed at two positions rather than a column count, so
                // position 5 reads 6 and 7.
                int sum = position + 2;
                boolean isCellLastRow = false;
                boolean isCellLastIndex = true;
                if (sum < count) {
                    for (int i = position + 1; i <= sum; i++) {
                        int newTypes = parent.getAdapter().getItemViewType(i);
                        // FEATURE_STORY and SMALL_STORY count as one run of cells, so switching
                        // between them does not end the block.
                        if (!isSameType(type, newTypes)) {
                            isCellLastIndex = false;
                            break;
                        }
                    }
                } else {
                    isCellLastRow = true;
                }

                // SMALL_STORY needs the bottom half space because onDrawOver draws its divider
                // inside it.
                int topSpace = type == RowType.SMALL_STORY ? cellSpacing : 0;
                // The left column gets full outer space; a FEATURE_STORY in portrait also gets
                // full space on its inner edge, and every other case gets half.
                if (spanIndex == 0) {
                    int updateSpace = (type == RowType.FEATURE_STORY
                            && (!isLandScapeMode)) ? space : cellSpacing;
                    view.setPadding(space, 0, updateSpace, topSpace);
                    right = isCellLastRow || !isCellLastIndex;
                } else if (spanIndex == (CHILD_SECTION_COLUMN_COUNT * span) - span) {
                    // The last column is found with CHILD_SECTION_COLUMN_COUNT; middle columns get
                    // the same padding as the last column and also round the third corner
                    // argument.
                    view.setPadding(cellSpacing, 0, space, topSpace);
                    left = isCellLastRow || !isCellLastIndex;
                } else {
                    view.setPadding(cellSpacing, 0, space, topSpace);

                    left = isCellLastRow || !isCellLastIndex;
                }

                RectDrawable normalDrawable = new RectDrawable(Color.WHITE);
                normalDrawable.setCorners(0, 0, left ? space : 0, right ? space : 0);

                view.setBackground(normalDrawable);
            }
            break;

        }

        if (position == 0) {
            // The cast requires the view's context to be a SectionFrontActivity, otherwise a
            // ClassCastException is thrown.
            boolean hasVideoStrip = ((SectionFrontActivity) view.getContext()).isVideoPlayerStripVisible();

            // When the video strip is visible, these types at the top get only one space of top
            // margin and no header height.
            if (hasVideoStrip && (type == RowType.ALERT_ITEM
                    || type == RowType.BANNER_AD_CELL
                    || type == RowType.SECTION_HEADER
                    || type == RowType.OTHER_SECTION
                    || type == RowType.WEATHER
                    || type == RowType.ALERT_BUTTON_GROUP
                    || type == RowType.ALERT_LIST_GROUP
                    || type == RowType.LIVE_AUDIO_SECTION)) {

                lp.topMargin =  space;
            } else {

                // Without the video strip the first item is pushed below the header; BANNER_AD_CELL
                // gets one more space, and alert types use the taller header-with-alert height.
                lp.topMargin = resource.getDimensionPixelOffset(R.dimen.headerHeight) + space;

                if (type == RowType.BANNER_AD_CELL)
                    lp.topMargin = lp.topMargin + space;
                else if (type == RowType.ALERT_ITEM
                        || type == RowType.ALERT_BUTTON_GROUP
                        || type == RowType.ALERT_LIST_GROUP) {
                    lp.topMargin = resource.getDimensionPixelOffset(R.dimen.myhome_dummy_header_height_with_alert) + space;
                }
            }
        } else {
            // BANNER_AD_CELL gets no margin in the switch, so below the first position it always
            // gets a top margin of one space.
            if (type == RowType.BANNER_AD_CELL)
                lp.topMargin = space;
        }
    }

    /**
     * Returns true for any pair of FEATURE_STORY and SMALL_STORY, so a feature followed by a small
     * story keeps a run going; all other types must match exactly.
     */
    private boolean isSameType(int type, int newTypes) {
        if (type == RowType.FEATURE_STORY || type == RowType.SMALL_STORY) {
            return newTypes == RowType.FEATURE_STORY
                    || newTypes == RowType.SMALL_STORY;
        }
        return type == newTypes;
    }
}
