package com.calvabex.ads;

/**
 * A native ad cell planned in a My Home or weather list: where it sits in the adapter, which row
 * template shows it (MyHomeSectionAdapter.RowType.NATIVE_AD_CELL_STORY or NATIVE_AD_CELL_PHOTO),
 * the section it belongs to, and whether the section's last story makes room for it.
 */
public class NativeAdCellInfo {
    private int mAdapterPosition;
    private final int mAdTemplate;
    private final String mSectionName;
    private boolean mRemoveLastItem;

    public NativeAdCellInfo(int adapterPosition, int adTemplate, String sectionName) {
        mAdapterPosition = adapterPosition;
        mAdTemplate = adTemplate;
        mSectionName = sectionName;
    }

    public int getAdapterPosition() {
        return mAdapterPosition;
    }

    public void setAdapterPosition(int adapterPosition) {
        mAdapterPosition = adapterPosition;
    }

    public int getAdTemplate() {
        return mAdTemplate;
    }

    public String getSectionName() {
        return mSectionName;
    }

    public void setRemoveLastItem(boolean removeLastItem) {
        mRemoveLastItem = removeLastItem;
    }

    public boolean shouldRemoveLastItem() {
        return mRemoveLastItem;
    }
}
