package com.calvabex.myhome_section;

import androidx.recyclerview.widget.GridLayoutManager;

import com.calvabex.adapter.MyHomeSectionAdapter;

/**
 * Span of each My Home cell in the grid: cells that stand side by side (media, stories, child
 * sections, "more" sections) take the grid's columns divided by their MyHomeColumnsHelper count;
 * every other row takes the whole width. On a tablet in portrait the feature story is one story
 * cell of its row, as the section model counts it.
 */
public class MyHomeGridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    /** Gives the view type of the row at a position. */
    public interface ItemTypeListener {
        int getItemType(int position);
    }

    private final ItemTypeListener mItemTypeListener;
    private final boolean mIsPhone;
    private final boolean mIsGrid;
    private final int mColumnCount;

    public MyHomeGridSpanSizeLookup(ItemTypeListener itemTypeListener, boolean isPhone, boolean isGrid, int columnCount) {
        mItemTypeListener = itemTypeListener;
        mIsPhone = isPhone;
        mIsGrid = isGrid;
        mColumnCount = columnCount;
    }

    @Override
    public int getSpanSize(int position) {
        MyHomeColumnsHelper columns = MyHomeColumnsHelper.getInstance();
        switch (mItemTypeListener.getItemType(position)) {
            case MyHomeSectionAdapter.RowType.MEDIA_ITEM:
            case MyHomeSectionAdapter.RowType.NATIVE_AD_CELL_PHOTO:
                return span(columns.getMediaItemColumnCount());
            case MyHomeSectionAdapter.RowType.SMALL_STORY:
            case MyHomeSectionAdapter.RowType.NATIVE_AD_CELL_STORY:
            case MyHomeSectionAdapter.RowType.EMPTY_CELL:
                return span(columns.getOtherItemColumnCount());
            case MyHomeSectionAdapter.RowType.FEATURE_STORY:
                return !mIsPhone && !mIsGrid ? span(columns.getOtherItemColumnCount()) : mColumnCount;
            case MyHomeSectionAdapter.RowType.CHILD_SECTION:
                return span(columns.getChildSectionColumnCount());
            case MyHomeSectionAdapter.RowType.MORE_SECTION_CHILD:
                return span(columns.getMoreSectionChildColumnCount());
            default:
                return mColumnCount;
        }
    }

    private int span(int cellsInRow) {
        return cellsInRow <= 1 ? mColumnCount : Math.max(1, mColumnCount / cellsInRow);
    }
}
