/*
 * Styles the rows of a grid-based home feed so that runs of related rows look like one white card
 * with rounded outer corners. getItemOffsets runs once per child: it reads the child's view type
 * and its neighbours' types from the adapter. It then writes margins into the child's
 * GridLayoutManager layout params, sets padding and a new rounded background, and for grid cells
 * fills outRect on the outer columns. onDrawOver then draws a thin divider across story rows.
 * Column counts are read once when the decoration is built, so a later change in
 * MyHomeColumnsHelper is not seen by an existing instance.
 */
package com.calvabex.myhome_section;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.adapter.MyHomeSectionAdapter;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.DrawableUtils;

/*
* Class is used to set padding, margin and add divider to different contentRows in RecyclerView
* */

public class MyHomeContentItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Column counts of the media grid, the child section grid and the more-section child grid;
     * each sets how far ahead getItemOffsets looks to find the row below a cell.
     */
    private final int MEDIA_COLUMN_COUNT;
    private final int CHILD_SECTION_COLUMN_COUNT;
    private final int MORE_CHILD_SECTION_COLUMN_COUNT;
    /**
     * Base spacing in pixels, used for side margins, corner radii and paddings; half of it is
     * taken with integer division (9 gives 4) for dividers and inner gaps.
     */
    private final int space;
    /**
     * A single drawable shared by all story rows; onDrawOver sets its bounds again for each row
     * before drawing it.
     */
    private final Drawable divider;

    /**
     * Reads the three counts from the MyHomeColumnsHelper singleton once, here, and keeps space
     * and divider as given.
     */
    public MyHomeContentItemDecoration(int space, Drawable divider) {
        this.space = space;
        this.divider = divider;
        this.MEDIA_COLUMN_COUNT = MyHomeColumnsHelper.getInstance().getMediaItemColumnCount();
        this.CHILD_SECTION_COLUMN_COUNT = MyHomeColumnsHelper.getInstance().getChildSectionColumnCount();
        this.MORE_CHILD_SECTION_COLUMN_COUNT = MyHomeColumnsHelper.getInstance().getMoreSectionChildColumnCount();
    }

    /**
     * Runs after the children are drawn, so the divider paints on top of the row content rather
     * than under it.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter != null) {
            int halfSpace = space / 2;
            for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
                View view = parent.getChildAt(i);
                int pos = parent.getChildAdapterPosition(view);
                // Only the child's own type decides the line, so the last story of a card also
                // gets one, above its rounded bottom edge.
                int viewType = adapter.getItemViewType(pos);
                // For SMALL_STORY this line lands at the top of the space / 2 bottom padding that
                // getItemOffsets gives it; NATIVE_AD_CELL_STORY has no bottom padding, so the line
                // sits inside its content.
                if (viewType == MyHomeSectionAdapter.RowType.SMALL_STORY || viewType == MyHomeSectionAdapter.RowType.NATIVE_AD_CELL_STORY) {
                    // One pixel high divider in the middle of the bottom spacing
                    divider.setBounds(view.getLeft(), view.getBottom() - halfSpace, view.getRight(), view.getBottom() - halfSpace + 1);
                    divider.draw(c);
                }
            }
        }
    }

    /**
     * Besides outRect, this method writes margins, padding and a background straight onto the
     * child; margins act through the layout params, not through the offsets. Only the grid and
     * MORE_SECTION cases assign outRect.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(parent.getAdapter() != null){
            Resources resources = parent.getContext().getResources();
            int itemCount = parent.getAdapter().getItemCount();
            int position = parent.getChildAdapterPosition(view);
            int viewType = parent.getAdapter().getItemViewType(position);

            // The cast requires the RecyclerView to lay out with GridLayoutManager params; the
            // span indexes read below come from these params.
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();

            // isAttachedToNext and nextItemViewType are only worked out for non-grid types; grid
            // types keep true and 0 and run their own row checks instead.
            boolean isAttachedToNext = true;

            int nextItemViewType = 0;

            if (viewType != MyHomeSectionAdapter.RowType.MEDIA_ITEM &&
                    viewType != MyHomeSectionAdapter.RowType.CHILD_SECTION &&
                    viewType != MyHomeSectionAdapter.RowType.NATIVE_AD_CELL_PHOTO
            ) {
                int nextItemPos = position + 1;

                if (nextItemPos < itemCount) { // check if its not only or last item
                    // The loop body runs once, so only the item directly after is compared, and
                    // nextItemViewType ends as that item's type. Example: a SMALL_STORY followed
                    // by a FEATURE_STORY stays attached; followed by a SECTION_HEADER it does not.
                    for (int nextPosition = nextItemPos; nextPosition <= nextItemPos; nextPosition++) {
                        nextItemViewType = parent.getAdapter().getItemViewType(nextPosition);

                        if (!isSameType(viewType, nextItemViewType)) { // Views should be shown as attached only if they are relative to each other
                            isAttachedToNext = false;
                            break;
                        }
                    }
                }
                else{
                    // The last item is never attached, and nextItemViewType stays 0, so a last
                    // SECTION_HEADER gets all four corners rounded.
                    isAttachedToNext = false;
                }
            }

            switch(viewType){
                case MyHomeSectionAdapter.RowType.ALERT_ITEM:
                case MyHomeSectionAdapter.RowType.ALERT_BUTTON_GROUP:
                case MyHomeSectionAdapter.RowType.ALERT_LIST_GROUP:
                    // Alert rows take all four margins from dimension resources and get no
                    // background from this decoration.
                    layoutParams.topMargin = layoutParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.myhome_alert_vertical_margin);
                    layoutParams.leftMargin = layoutParams.rightMargin = resources.getDimensionPixelOffset(R.dimen.myhome_alert_horizontal_margin);
                    break;

                case MyHomeSectionAdapter.RowType.WEATHER:
                case MyHomeSectionAdapter.RowType.OTHER_SECTION:
                case MyHomeSectionAdapter.RowType.ADD_SECTIONS:
                case MyHomeSectionAdapter.RowType.LIVE_AUDIO_SECTION:
                case MyHomeSectionAdapter.RowType.STATIONS_SECTION:
                case MyHomeSectionAdapter.RowType.VIDEO_SECTION:

                    // These standalone rows get side margins of space; bottomMargin is left as the
                    // params already hold it.
                    layoutParams.leftMargin = layoutParams.rightMargin = space;

                    // Without a LIST_HEADER item just before, topMargin is reset to 0.
                    if(isPreviousItemListHeader(parent, position)){
                        layoutParams.topMargin = space / 2;
                    }
                    else{
                        layoutParams.topMargin = 0;
                    }

                    break;

                case MyHomeSectionAdapter.RowType.SECTION_HEADER: {
                    layoutParams.leftMargin = space;
                    layoutParams.rightMargin = space;

                    // Example with space 16: the header's top margin is 8 right after a
                    // LIST_HEADER, 16 otherwise.
                    if(isPreviousItemListHeader(parent, position)){
                        layoutParams.topMargin = space / 2;
                    }
                    else{
                        layoutParams.topMargin = space;
                    }

                    DrawableUtils.RectDrawable drawable = new DrawableUtils.RectDrawable(Color.WHITE);

                    // Top-only rounding is used when the next item is one of the body types the
                    // header opens (story, media, ad cell or child section); any other next type,
                    // such as another header, makes the header a card of its own.
                    if(nextItemViewType != MyHomeSectionAdapter.RowType.FEATURE_STORY && nextItemViewType != MyHomeSectionAdapter.RowType.SMALL_STORY
                            && nextItemViewType != MyHomeSectionAdapter.RowType.MEDIA_ITEM
                            && nextItemViewType != MyHomeSectionAdapter.RowType.NATIVE_AD_CELL_STORY
                            && nextItemViewType != MyHomeSectionAdapter.RowType.NATIVE_AD_CELL_PHOTO
                            && nextItemViewType != MyHomeSectionAdapter.RowType.CHILD_SECTION){
                        // Rounded on all corners
                        drawable.setCorners(space, space, space, space);
                    }
                    else{
                        // Has top rectangle corners, attached to the items below
                        drawable.setCorners(space, space, 0, 0);
                    }

                    view.setBackground(drawable);

                    break;
                }

                case MyHomeSectionAdapter.RowType.FEATURE_STORY:
                case MyHomeSectionAdapter.RowType.SMALL_STORY:
                case MyHomeSectionAdapter.RowType.NATIVE_AD_CELL_STORY: {
                    layoutParams.leftMargin = space;
                    layoutParams.rightMargin = space;

                    DrawableUtils.RectDrawable drawable = new DrawableUtils.RectDrawable(Color.WHITE);

                    // FEATURE_STORY, SMALL_STORY and NATIVE_AD_CELL_STORY count as one group
                    // through isSameType, so a run of them forms one card and only its last member
                    // gets rounded bottom corners.
                    if(isAttachedToNext){
                        // Has squared corners
                        drawable.setCorners(0, 0, 0, 0);
                    }
                    else{
                        // Last item of the group has rounded bottom corners
                        drawable.setCorners(0, 0, space, space);
                    }

                    view.setBackground(drawable);

                    // SMALL_STORY gets half a space of bottom padding, which is where onDrawOver
                    // places its divider; FEATURE_STORY and NATIVE_AD_CELL_STORY get none.
                    if(viewType == MyHomeSectionAdapter.RowType.SMALL_STORY){
                        view.setPadding(space, 0, space, space / 2);
                    }
                    else{
                        view.setPadding(space, 0, space, 0);
                    }

                    break;
                }

                case MyHomeSectionAdapter.RowType.MEDIA_ITEM:
                case MyHomeSectionAdapter.RowType.NATIVE_AD_CELL_PHOTO: {
                    // The span index is the cell's starting span within its grid row, taken from
                    // the params the layout manager filled in.
                    int spanIndex = layoutParams.getSpanIndex();
                    // One row further on is position + MEDIA_COLUMN_COUNT. MEDIA_ITEM and
                    // NATIVE_AD_CELL_PHOTO count as the same grid, and every item up to that
                    // position must be one of them.
                    int lastRowPosition = position + MEDIA_COLUMN_COUNT;

                    // True only if the whole next row is made of the same items
                    boolean hasSameTypeBelow = false;

                    // If the row below would reach itemCount, the cell counts as the bottom of the
                    // grid and gets a rounded corner. Example with MEDIA_COLUMN_COUNT 2 at
                    // position 10: positions 11 and 12 must both be media cells and 12 must be
                    // below itemCount.
                    if(lastRowPosition < itemCount){
                        hasSameTypeBelow = true;
                        for(int i = position + 1; i <= lastRowPosition; i++){
                            int type = parent.getAdapter().getItemViewType(i);
                            if(type != MyHomeSectionAdapter.RowType.MEDIA_ITEM && type != MyHomeSectionAdapter.RowType.NATIVE_AD_CELL_PHOTO){
                                hasSameTypeBelow = false;
                                break;
                            }
                        }
                    }

                    int halfSpace = space / 2;
                    int bottomRightCorner = 0;
                    int bottomLeftCorner = 0;

                    // Only the leftmost and rightmost cells get outer spacing and a rounded bottom
                    // corner; a middle cell keeps its earlier padding, gets no outRect values here
                    // and keeps square corners.
                    if(spanIndex == 0){
                        view.setPadding(space, 0, halfSpace, 0);
                        bottomLeftCorner = hasSameTypeBelow ? 0 : space;
                        outRect.left = space;
                        outRect.right = 0;
                    }
                    else if(spanIndex == 6 - 6 / MEDIA_COLUMN_COUNT){
                        view.setPadding(halfSpace, 0, space, 0);
                        bottomRightCorner = hasSameTypeBelow ? 0 : space;
                        outRect.left = 0;
                        outRect.right = space;
                    }

                    DrawableUtils.RectDrawable drawable = new DrawableUtils.RectDrawable(Color.WHITE);
                    drawable.setCorners(0, 0, bottomRightCorner, bottomLeftCorner);
                    view.setBackground(drawable);

                    break;
                }

                case MyHomeSectionAdapter.RowType.CHILD_SECTION: {
                    int spanIndex = layoutParams.getSpanIndex();
                    // Unlike the media grid, every item up to one row ahead must have exactly the
                    // CHILD_SECTION type; ad cells do not count.
                    int lastRowPosition = position + CHILD_SECTION_COLUMN_COUNT;

                    boolean hasSameTypeBelow = false;

                    if(lastRowPosition < itemCount){
                        hasSameTypeBelow = true;
                        for(int i = position + 1; i <= lastRowPosition; i++){
                            if(viewType != parent.getAdapter().getItemViewType(i)){
                                hasSameTypeBelow = false;
                                break;
                            }
                        }
                    }

                    int bottomRightCorner = 0;
                    int bottomLeftCorner = 0;

                    if(spanIndex == 0){
                        view.setPadding(space, 0, 0, 0);
                        bottomLeftCorner = hasSameTypeBelow ? 0 : space;
                        outRect.left = space;
                        outRect.right = 0;
                    }
                    else if(spanIndex == 4){
                        view.setPadding(0, 0, space, 0);
                        bottomRightCorner = hasSameTypeBelow ? 0 : space;
                        outRect.left = 0;
                        outRect.right = space;
                    }
                    else{
                        view.setPadding(space, 0, space, 0);
                        outRect.left = 0;
                        outRect.right = 0;
                    }

                    DrawableUtils.RectDrawable drawableChild = new DrawableUtils.RectDrawable(Color.WHITE);
                    drawableChild.setCorners(0, 0, bottomRightCorner, bottomLeftCorner);
                    view.setBackground(drawableChild);

                    break;
                }

                case MyHomeSectionAdapter.RowType.MORE_SECTION_HEADER:
                case MyHomeSectionAdapter.RowType.MORE_OTHER_SECTION_HEADER:
                case MyHomeSectionAdapter.RowType.MORE_SECTION_PARENT: {
                    DrawableUtils.RectDrawable drawable = new DrawableUtils.RectDrawable(Color.WHITE);

                    // Side margins come from the layout params and outRect is cleared. Only
                    // MORE_SECTION_HEADER sets a top margin; the other two types keep the top
                    // margin their params already hold.
                    layoutParams.leftMargin = layoutParams.rightMargin = space;

                    // MORE_SECTION_HEADER opens the card with a top margin and rounded top
                    // corners; MORE_OTHER_SECTION_HEADER and MORE_SECTION_PARENT continue it
                    // squared.
                    if(viewType == MyHomeSectionAdapter.RowType.MORE_SECTION_HEADER) {
                        // Has top rectangle corners
                        layoutParams.topMargin = space;
                        drawable.setCorners(space, space, 0, 0);
                    }
                    else {
                        // Has squared corners
                        drawable.setCorners(0, 0, 0, 0);
                    }

                    outRect.left = 0;
                    outRect.right = 0;
                    view.setBackground(drawable);

                    break;
                }

                case MyHomeSectionAdapter.RowType.MORE_SECTION_CHILD: {
                    int spanIndex = layoutParams.getSpanIndex();
                    // Example with MORE_CHILD_SECTION_COLUMN_COUNT 3 at position 20: only position
                    // 23 is looked at.
                    int lastRowPosition = position + MORE_CHILD_SECTION_COLUMN_COUNT;

                    boolean hasSameTypeBelow = false;

                    if(lastRowPosition < itemCount){
                        // Only the item one row down is checked, not the whole row.
                        // MORE_OTHER_SECTION_HEADER and MORE_SECTION_PARENT also count, so cells
                        // above them keep square bottom corners.
                        int type = parent.getAdapter().getItemViewType(lastRowPosition);
                        hasSameTypeBelow = type == MyHomeSectionAdapter.RowType.MORE_SECTION_CHILD
                                || type == MyHomeSectionAdapter.RowType.MORE_SECTION_PARENT
                                || type == MyHomeSectionAdapter.RowType.MORE_OTHER_SECTION_HEADER;
                    }

                    int halfSpace = space / 2;
                    int bottomRightCorner = 0;
                    int bottomLeftCorner = 0;

                    // A null MyHomeSectionModel instance is handled like images turned off. With
                    // images on, the layout mirrors CHILD_SECTION: span 0 is left, span 4 is
                    // right, and other spans are middle cells.
                    if (MyHomeSectionModel.getInstance() != null && MyHomeSectionModel.getInstance().isShowMoreImages()) {
                        if (spanIndex == 0) {
                            view.setPadding(space, 0, 0, 0);
                            bottomLeftCorner = hasSameTypeBelow ? 0 : space;
                            outRect.left = space;
                            outRect.right = 0;
                        } else if (spanIndex == 4) {
                            view.setPadding(0, 0, space, 0);
                            bottomRightCorner = hasSameTypeBelow ? 0 : space;
                            outRect.left = 0;
                            outRect.right = space;
                        } else {
                            view.setPadding(space, 0, space, 0);
                            outRect.left = 0;
                            outRect.right = 0;
                        }
                    }
                    else {

                        // Without images the grid is handled as two columns: span 0 is left and
                        // any other span index is right. Cells with more of the grid below get
                        // half a space at top and bottom; bottom-row cells get a full space at the
                        // bottom plus a rounded outer corner.
                        if (spanIndex == 0) {
                            if (hasSameTypeBelow) {
                                view.setPadding(space, halfSpace, halfSpace, halfSpace);
                            } else {
                                bottomLeftCorner = space;
                                view.setPadding(space, halfSpace, halfSpace, space);
                            }
                            outRect.left = space;
                            outRect.right = 0;
                        } else {
                            if (hasSameTypeBelow) {
                                view.setPadding(halfSpace, halfSpace, space, halfSpace);
                            } else {
                                bottomRightCorner = space;
                                view.setPadding(halfSpace, halfSpace, space, space);
                            }

                            outRect.left = 0;
                            outRect.right = space;
                        }
                    }

                    // A new background is built on every offsets pass; corners left at 0 stay
                    // square.
                    DrawableUtils.RectDrawable drawable2 = new DrawableUtils.RectDrawable(Color.WHITE);
                    drawable2.setCorners(0, 0, bottomRightCorner, bottomLeftCorner);
                    view.setBackground(drawable2);

                    break;
                }

                default:
                    break;
            }

            // Runs after the switch, so for the first item these top margins replace any topMargin
            // set above. The cast requires the view's context to be a SectionFrontActivity.
            if(position == 0){

                boolean videoPlayerStripVisible = ((SectionFrontActivity) view.getContext()).isVideoPlayerStripVisible();

                if(videoPlayerStripVisible && (viewType == MyHomeSectionAdapter.RowType.ALERT_ITEM
                        || viewType == MyHomeSectionAdapter.RowType.ALERT_BUTTON_GROUP
                        || viewType == MyHomeSectionAdapter.RowType.ALERT_LIST_GROUP
                        || viewType == MyHomeSectionAdapter.RowType.BANNER_AD_CELL
                        || viewType == MyHomeSectionAdapter.RowType.SECTION_HEADER
                        || viewType == MyHomeSectionAdapter.RowType.OTHER_SECTION
                        || viewType == MyHomeSectionAdapter.RowType.WEATHER
                        || viewType == MyHomeSectionAdapter.RowType.LIVE_AUDIO_SECTION)){
                    // Example with space 16 and the strip visible: an OTHER_SECTION first item
                    // gets a top margin of 16, while a FEATURE_STORY first item gets 0.
                    layoutParams.topMargin = space;
                }
                else if(videoPlayerStripVisible) {
                    layoutParams.topMargin = 0;
                }
                else{
                    // Without the strip, the first item is pushed below the header height; the
                    // alert types ALERT_ITEM, ALERT_BUTTON_GROUP and ALERT_LIST_GROUP use their own
                    // taller dimension instead.
                    layoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.headerHeight);

                    // Alert types replace the header height with their own dimension and add no
                    // space.
                    if(viewType == MyHomeSectionAdapter.RowType.ALERT_ITEM || viewType == MyHomeSectionAdapter.RowType.ALERT_BUTTON_GROUP
                            || viewType == MyHomeSectionAdapter.RowType.ALERT_LIST_GROUP){
                        layoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.myhome_dummy_header_height_with_alert);
                    }
                    else if(viewType == MyHomeSectionAdapter.RowType.BANNER_AD_CELL){
                        // Both remaining branches add space to the header height; a header height
                        // of 56 with space 16 gives 72.
                        layoutParams.topMargin = layoutParams.topMargin + space;
                    }
                    else{
                        layoutParams.topMargin = layoutParams.topMargin + space;
                    }
                }

            }
            else if(viewType == MyHomeSectionAdapter.RowType.BANNER_AD_CELL){
                // Past position 0, a BANNER_AD_CELL always gets a top margin of space; other types
                // keep whatever the switch set.
                layoutParams.topMargin = space;
            }
        }
    }

    /**
     * LIST_HEADER is the only type treated as a list header. At position 0 this asks the adapter
     * for position -1.
     */
    private boolean isPreviousItemListHeader(RecyclerView parent, int position){
        // Returns false when no adapter is attached, without querying any position.
        return parent.getAdapter() != null && parent.getAdapter().getItemViewType(position - 1) == MyHomeSectionAdapter.RowType.LIST_HEADER;
    }

    /**
     * Collapses related types into one group before comparing: MEDIA_ITEM and
     * NATIVE_AD_CELL_PHOTO count as MEDIA_ITEM, and FEATURE_STORY, SMALL_STORY and
     * NATIVE_AD_CELL_STORY count as FEATURE_STORY. Any other pair must match exactly.
     */
    private boolean isSameType(int first, int second) {

        // Example: isSameType(SMALL_STORY, NATIVE_AD_CELL_STORY) maps both to FEATURE_STORY and
        // returns true, while isSameType(MEDIA_ITEM, SMALL_STORY) compares MEDIA_ITEM with
        // FEATURE_STORY and returns false.
        if(first == MyHomeSectionAdapter.RowType.MEDIA_ITEM || first == MyHomeSectionAdapter.RowType.NATIVE_AD_CELL_PHOTO){
            first = MyHomeSectionAdapter.RowType.MEDIA_ITEM;
        }
        else if(first == MyHomeSectionAdapter.RowType.FEATURE_STORY || first == MyHomeSectionAdapter.RowType.SMALL_STORY
                || first == MyHomeSectionAdapter.RowType.NATIVE_AD_CELL_STORY){
            first = MyHomeSectionAdapter.RowType.FEATURE_STORY;
        }

        if(second == MyHomeSectionAdapter.RowType.MEDIA_ITEM || second == MyHomeSectionAdapter.RowType.NATIVE_AD_CELL_PHOTO){
            second = MyHomeSectionAdapter.RowType.MEDIA_ITEM;
        }
        else if(second == MyHomeSectionAdapter.RowType.FEATURE_STORY || second == MyHomeSectionAdapter.RowType.SMALL_STORY
                || second == MyHomeSectionAdapter.RowType.NATIVE_AD_CELL_STORY){
            second = MyHomeSectionAdapter.RowType.FEATURE_STORY;
        }

        return first == second; // Views should be shown as attached only if they are relative to each other
    }

}
