/*
 * Shows subsections as horizontal tabs in a RecyclerView and switches the hosting
 * SectionFrontActivity's content when a tab is tapped. selectedPos tracks the highlighted tab:
 * binding tints it with the app color and tints the others gray. A click moves the selection,
 * rebinds the old and the new tab, and scrolls the new tab to the middle of the strip. mContext
 * must be a SectionFrontActivity, because click handling casts it.
 */
package com.calvabex.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.mflib_common.R;
import com.calvabex.model.SectionContentModel;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.SectionHandler;

import java.util.List;

public class SubSectionsAdapter extends RecyclerView.Adapter<SubSectionsAdapter.SubSectionsHolder> {

    Context mContext;
    List<SectionHandler.NewsSection> subSectionList;
    /**
     * Adapter position of the highlighted tab, starting at the constructor's currentPosition.
     */
    private int selectedPos;
    RecyclerView mRecyclerView;

    public static class SubSectionsHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;

        public SubSectionsHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.subsections_title);
        }
    }

    public SubSectionsAdapter(List<SectionHandler.NewsSection> subSectionList, Context mContext, int currentPosition) {
        this.subSectionList = subSectionList;
        this.mContext = mContext;
        this.selectedPos = currentPosition;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so clicks can scroll the strip. It stays null until the adapter is attached, and
        // scrolling is skipped while it is null.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(SubSectionsHolder holder, int position) {
        SectionHandler.NewsSection currentSubSection = subSectionList.get(position);
        holder.titleTextView.setText(currentSubSection.mLabel);
        holder.titleTextView.setOnClickListener(v -> {
            // Type 2 reveals the list fragment container and opens the list for the section id.
            // Type 10 first stores the subsection in the SectionContentModel singleton, then
            // displays it. Any other type only moves the selection.
            if(currentSubSection.mSectionType == 2){
                ((SectionFrontActivity) mContext).findViewById(R.id.sfListFragmentContainer).setVisibility(View.VISIBLE);
                ((SectionFrontActivity) mContext).
                        openListFragment(currentSubSection.mSectionId);
            } else if(currentSubSection.mSectionType == 10){
                SectionContentModel.getInstance().setData(currentSubSection,null, 0L);
                ((SectionFrontActivity) mContext).
                        displayBaronFragment(currentSubSection);
            }
            // Rebinding the old tab first drops its highlight. getLayoutPosition reads where the
            // tab is now, not where it was bound.
            notifyItemChanged(selectedPos);
            selectedPos = holder.getLayoutPosition();
            notifyItemChanged(selectedPos);
            if (mRecyclerView != null) {
                mRecyclerView.smoothScrollToPosition(selectedPos);
                // center the selected tab once it has been laid out
                mRecyclerView.post(() -> {
                    View view = mRecyclerView.getLayoutManager().findViewByPosition(selectedPos);
                    if (view != null) {
                        // Offset that brings the tab's center to the strip's center. Example:
                        // strip width 1000, tab left 700, tab width 200 gives 700 - 500 + 100 =
                        // 300, moving the tab's center from 800 to 500.
                        int x = view.getLeft() - mRecyclerView.getWidth() / 2 + view.getWidth() / 2;
                        mRecyclerView.smoothScrollBy(x, 0);
                    }
                });
            }
        });
        // The selected tint is the app color at alpha (int)(0.67*255) = 170; the other tabs use
        // the system dark gray.
        ColorStateList colorStateList = ColorStateList.valueOf(ColorUtils.setAlphaComponent(AppConfig.getAppColorScheme(), (int) (0.67 * 255)));
        ColorStateList colorStateListBlue = ColorStateList.valueOf(ContextCompat.getColor(mContext, android.R.color.darker_gray));
        holder.itemView.setBackgroundTintList(selectedPos != position ? colorStateListBlue : colorStateList);
        // Binding the selected type-10 tab refreshes SectionContentModel too, so it still matches
        // the selection after a rebind.
        if(currentSubSection.mSectionType == 10 && selectedPos == position){
            SectionContentModel.getInstance().setData(currentSubSection, null, 0L);
        }
    }

    @Override
    public SubSectionsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_subsections_tabs, parent, false);
        return new SubSectionsHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return subSectionList.size();
    }

}
