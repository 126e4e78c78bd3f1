/*
 * Backs an editable list of news sections split into two groups: the sections the user has chosen,
 * and the remaining topics they may add. One flat list holds a header marker, the chosen sections,
 * a second marker, and then the rest of the catalog in catalog order, while
 * lastSelectedSectionIndex marks where the chosen part ends. Button taps, swipes and drags from
 * the reorder callback move items through swapItems and shift that boundary, then tell the
 * customise listener, which the list header registers so it can tint its reset link. Reset
 * rebuilds the list from the default section ids.
 */
package com.calvabex.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.calvabex.mflib_common.R;
import com.calvabex.myhome_section.MyHomeSectionModel;
import com.calvabex.myhome_section.OnStartDragListener;
import com.calvabex.myhome_section.SectionReorderCallback;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyHomeEditPageAdapter extends RecyclerView.Adapter implements SectionReorderCallback.OnSectionDragDropListener {

    public interface OnCustomiseListener {
        void onCustomization();
    }

    public interface OnResetListener {
        void onResetFlagChanged(boolean resetFlag);
    }

    /**
     * These values serve both as view types and as the boxed markers stored in allSectionsList at
     * the two header positions; NEWS_SECTION is only a view type.
     */
    private final int LIST_HEADER = 1;
    private final int MORE_TOPICS_HEADER = 2;
    private final int NEWS_SECTION = 3;
    /**
     * Mixed list of Integer markers and SectionHandler.NewsSection rows, with the LIST_HEADER
     * marker at index 0.
     */
    private final ArrayList<Object> allSectionsList;
    /**
     * Boundary of the chosen part: positions 1 up to, but not including, this value are the
     * selected sections, and it is kept at the index of the more-topics marker as rows move.
     */
    private int lastSelectedSectionIndex;
    private OnCustomiseListener onCustomiseListener;
    private final OnStartDragListener onStartDragListener;
    private final OnResetListener onResetListener;

    public MyHomeEditPageAdapter(OnStartDragListener onStartDragListener, OnResetListener onResetListener) {
        allSectionsList = new ArrayList<>();
        this.onStartDragListener = onStartDragListener;
        this.onResetListener = onResetListener;
        allSectionsList.add(LIST_HEADER);

        // With no model instance or no saved sections, nothing starts selected and the boundary
        // ends up at 1.
        if (MyHomeSectionModel.getInstance() != null) {
            ArrayList<SectionHandler.NewsSection> newsSectionList = MyHomeSectionModel.getInstance().getSectionList();
            if (newsSectionList != null && !newsSectionList.isEmpty()) {
                allSectionsList.addAll(newsSectionList);
            }
        }

        // Read before the marker is added, so it equals the marker's index.
        lastSelectedSectionIndex = allSectionsList.size(); //Default minimum selected items
        allSectionsList.add(MORE_TOPICS_HEADER);
        List<SectionHandler.NewsSection> sectionList = SectionHandler.getSectionList();
        if (sectionList != null) {
            for (final SectionHandler.NewsSection section : sectionList) {
                // Sections of type 17 are left out, together with all of their subsections.
                if (section.mSectionType == 17) {
                    continue;
                }

                // Each parent is followed directly by its subsections; contains() skips anything
                // already in the selected part or already added.
                if (section.mSubSectionList != null && !section.mSubSectionList.isEmpty()) {
                    if (!allSectionsList.contains(section)) {
                        allSectionsList.add(section);
                    }
                    for (SectionHandler.NewsSection subSection : section.mSubSectionList) {
                        if (!allSectionsList.contains(subSection)) {
                            allSectionsList.add(subSection);
                        }
                    }
                } else {
                    if (!allSectionsList.contains(section)) {
                        allSectionsList.add(section);
                    }
                }
            }
        }
    }

    public void setOnCustomiseListener(OnCustomiseListener onCustomiseListener) {
        this.onCustomiseListener = onCustomiseListener;
    }

    public ArrayList<SectionHandler.NewsSection> getSelectedSections() {
        // Returns null, not an empty list, when nothing is selected (boundary 1). The cast expects
        // only sections between the header and the marker.
        if (lastSelectedSectionIndex > 1) {
            ArrayList<SectionHandler.NewsSection> newSelectionList = new ArrayList<>();
            for (int i = 1; i < lastSelectedSectionIndex; i++) {
                newSelectionList.add((SectionHandler.NewsSection) allSectionsList.get(i));
            }
            return newSelectionList;
        } else {
            return null;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LIST_HEADER) {
            return new ListHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.myhome_edit_list_header, parent, false));
        } else if (viewType == MORE_TOPICS_HEADER) {
            return new MoreTopicsHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.myhome_edit_list_more_topics_header, parent, false));
        } else {
            return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.myhome_edit_list_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows need no per-position binding; section rows are told whether they sit above
        // the boundary.
        if (getItemViewType(position) == NEWS_SECTION) {
            ((SectionViewHolder) holder).bindViewHolder(position, position < lastSelectedSectionIndex);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so any other Integer in the list is read as the more-topics
        // marker.
        if (position == 0) {
            return LIST_HEADER;
        } else if (allSectionsList.get(position) instanceof Integer) {
            return MORE_TOPICS_HEADER;
        } else {
            return NEWS_SECTION;
        }
    }

    @Override
    public int getItemCount() {
        return allSectionsList.size();
    }

    /** Section swapping **/

    @Override
    public boolean onRowMoved(int fromPosition, int toPosition) {
        // A move is accepted only onto a section row, so neither header can be a target. Crossing
        // the boundary shifts the marker by one. For example, with the marker at 4, dragging
        // position 2 to 6 leaves the marker at 3 and the dragged item unselected, while dragging 6
        // to 2 pushes it to 5. A reorder within one group leaves the boundary and the listener
        // untouched.
        int newFrom = fromPosition;
        int newTo = toPosition;
        if (getItemViewType(newTo) == NEWS_SECTION) {
            if (newFrom < lastSelectedSectionIndex && newTo > lastSelectedSectionIndex) {
                lastSelectedSectionIndex--;
                if (onCustomiseListener != null) {
                    onCustomiseListener.onCustomization();
                }
            } else if (newTo < lastSelectedSectionIndex && newFrom > lastSelectedSectionIndex) {
                if (onCustomiseListener != null) {
                    onCustomiseListener.onCustomization();
                }
                lastSelectedSectionIndex++;
            }
            swapItems(newFrom, newTo);
            return true;
        }
        return false;
    }

    @Override
    public boolean isRowSelected(int position) {
        // A row counts as selected when it lies above the more-topics marker.
        return position < lastSelectedSectionIndex;
    }

    @Override
    public void onRowSwiped(int position) {
        // A swipe toggles the row the same way its add/remove button does.
        onSelectionChanged(position);
    }

    /**
     * Casts without a check, so it expects a section row.
     */
    @Override
    public void onRowSelected(RecyclerView.ViewHolder holder) {
        ((SectionViewHolder) holder).onRowSelected();
    }

    @Override
    public void onRowCleard(RecyclerView.ViewHolder holder) {
        ((SectionViewHolder) holder).onRowCleared();
    }

    private void onSelectionChanged(int position) {
        // Position alone picks the direction: a row above the boundary is removed, and any other
        // is added. The listener is told in both cases.
        if (position < lastSelectedSectionIndex) {
            removeMySection(position);
        } else {
            addMySection(position);
        }
        if (onCustomiseListener != null) {
            onCustomiseListener.onCustomization();
        }
    }

    private void removeMySection(int position) {
        int newPosition = position;

        // Moves the row back to its catalog slot among the unselected rows; the marker shifts up
        // one in the process, hence the decrement.
        swapItems(newPosition, getDefaultPosition(newPosition));
        lastSelectedSectionIndex--;

        // A full refresh rebinds every row, because button icons, drag handles and spacing all
        // depend on the new boundary.
        notifyDataSetChanged();
    }

    /**
     * Finds where a selected section should land among the unselected rows so that they stay in
     * catalog order. Example: A(1), B(2), C(3) at positions 1 to 3, marker at 4, catalog order A,
     * X, B, Y. Removing B, the other ids [1, 3] give a start of 4. A is selected, X adds one to
     * make 5, and B matches, so B goes to 5. Once the marker moves to 3, the lower rows read X, B,
     * Y.
     */
    private int getDefaultPosition(int position) {
        long sectionId = ((SectionHandler.NewsSection) allSectionsList.get(position)).mSectionId;
        ArrayList<Long> allLessSectionIds = new ArrayList<>();

        for (int i = 1; i < lastSelectedSectionIndex; i++) {
            if (allSectionsList.get(i) instanceof SectionHandler.NewsSection) {
                if (((SectionHandler.NewsSection) allSectionsList.get(i)).mSectionId != sectionId) {
                    allLessSectionIds.add(((SectionHandler.NewsSection) allSectionsList.get(i)).mSectionId);
                }
            }
        }

        // The count of other selected sections plus 2 equals the current marker index, which after
        // the move is the first unselected position.
        int defaultPosition = allLessSectionIds.size() + 2;

        List<SectionHandler.NewsSection> sectionList = SectionHandler.getSectionList();
        if (sectionList != null) {
            for (final SectionHandler.NewsSection section : sectionList) {
                // The same skip as when the list was built keeps this count in step with the
                // flattened order.
                if (section.mSectionType == 17) {
                    continue;
                }

                if (section.mSectionId == sectionId) {
                    return defaultPosition;
                } else if (!allLessSectionIds.contains(section.mSectionId)) {
                    defaultPosition++;
                }

                // Subsections are counted right after their parent, matching the order in which
                // the list was built.
                if (section.mSubSectionList != null && !section.mSubSectionList.isEmpty()) {
                    for (final SectionHandler.NewsSection subSection : section.mSubSectionList) {
                        if (subSection.mSectionId == sectionId) {
                            return defaultPosition;
                        } else if (!allLessSectionIds.contains(subSection.mSectionId)) {
                            defaultPosition++;
                        }
                    }
                }
            }
        }
        // If the id is not found in the catalog, the current position is returned.
        return position;
    }

    private void addMySection(int from) {
        int newFrom = from;
        // Moving the item onto the marker's index makes it the last selected row and pushes the
        // marker down one, so the boundary grows by one.
        int newTo = lastSelectedSectionIndex;
        swapItems(newFrom, newTo);
        lastSelectedSectionIndex++;
        notifyDataSetChanged();
    }

    /**
     * This is a move, not a two-element swap. The item bubbles one step at a time, each step
     * reported with notifyItemMoved so the RecyclerView animates it, and the rows in between shift
     * one place toward from. When from equals to, nothing happens.
     */
    private void swapItems(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(allSectionsList, i, i + 1);
                notifyItemMoved(i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(allSectionsList, i, i - 1);
                notifyItemMoved(i, i - 1);
            }
        }
    }

    /** Section swapping **/

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivAddRemoveButton;
        private final Space childSpace;
        private final AppCompatTextView tvSectionName;
        private final AppCompatTextView tvParentSectionName;
        private final AppCompatImageView ivDragHandle;

        public SectionViewHolder(View itemView) {
            super(itemView);
            ivAddRemoveButton = itemView.findViewById(R.id.ivAddRemoveButton);
            childSpace = itemView.findViewById(R.id.childSpace);
            tvSectionName = itemView.findViewById(R.id.tvSectionName);
            tvParentSectionName = itemView.findViewById(R.id.tvParentSectionName);
            ivDragHandle = itemView.findViewById(R.id.ivDragHandle);
        }

        public void bindViewHolder(int position, boolean isSelected) {
            SectionHandler.NewsSection section = (SectionHandler.NewsSection) allSectionsList.get(position);
            if (section != null) {
                tvSectionName.setText(section.mLabel);
                // When a parent label is present, it is shown and the name is bottom-aligned;
                // otherwise the name is centred vertically.
                if (TextUtils.isEmpty(section.mParentLabel)) {
                    tvParentSectionName.setVisibility(View.GONE);
                    tvSectionName.setGravity(Gravity.CENTER_VERTICAL);
                } else {
                    Log.d(getClass().getSimpleName(), "bindViewHolder: section/parent: " + section.mLabel + " == " + section.mParentLabel + " - " + section.mParentId);
                    tvSectionName.setGravity(Gravity.BOTTOM);
                    tvParentSectionName.setVisibility(View.VISIBLE);
                    tvParentSectionName.setText(section.mParentLabel);
                }

                // childSpace is shown for an unselected subsection only while its parent is not
                // chosen. The scan covers position 1 up to the more-topics marker, which is
                // exactly the selected part.
                if (!isSelected && section.mParentId > 0) {
                    boolean isParentInSelectedList = false;
                    for (int i = 1; i < allSectionsList.size(); i++) {
                        Object newsSection = allSectionsList.get(i);
                        if (newsSection instanceof Integer && ((Integer) newsSection == MORE_TOPICS_HEADER)) {
                            break;
                        }
                        if (newsSection instanceof SectionHandler.NewsSection && ((SectionHandler.NewsSection) newsSection).mSectionId == section.mParentId) {
                            isParentInSelectedList = true;
                            break;
                        }
                    }
                    childSpace.setVisibility(isParentInSelectedList ? View.GONE : View.VISIBLE);
                } else {
                    childSpace.setVisibility(View.GONE);
                }
            }
            // The drag handle appears only with at least two selected rows (boundary above 2),
            // since a single row has nothing to reorder against.
            if (isSelected) {
                ivAddRemoveButton.setImageResource(R.drawable.ic_remove_circle);
                ivDragHandle.setVisibility(lastSelectedSectionIndex > 2 ? View.VISIBLE : View.GONE);
            } else {
                ivAddRemoveButton.setImageResource(R.drawable.ic_add_circle);
                ivDragHandle.setVisibility(View.GONE);
            }
            // Listeners are set again on each bind and read the position at tap time. A tap on a
            // row no longer bound to an adapter position is ignored.
            ivAddRemoveButton.setOnClickListener(view -> {
                int clickedPosition = getBindingAdapterPosition();
                if (clickedPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                onSelectionChanged(clickedPosition);
                Utils.vibrate(ivAddRemoveButton.getContext());
            });
            // The drag starts on ACTION_DOWN, and returning false leaves the touch event
            // unconsumed.
            ivDragHandle.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onStartDragListener.onStartDrag(this);
                }
                return false;
            });
        }

        public void onRowSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        /**
         * The row may have crossed the boundary during the drag, so the icon is chosen from its
         * current position. -1 is the color int for opaque white and replaces the grey set in
         * onRowSelected.
         */
        public void onRowCleared() {
            ivAddRemoveButton.setImageResource(getBindingAdapterPosition() < lastSelectedSectionIndex ? R.drawable.ic_remove_circle : R.drawable.ic_add_circle);
            itemView.setBackgroundColor(-1);
        }
    }

    public class MoreTopicsHeaderViewHolder extends RecyclerView.ViewHolder {
        public MoreTopicsHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Because the holder registers itself in its constructor, customise notifications sent before
     * the header row exists are dropped, and a later header holder replaces an earlier one.
     */
    public class ListHeaderViewHolder extends RecyclerView.ViewHolder implements OnCustomiseListener {

        public final TextView tvResetUserSections;
        public boolean isSectionSelectionChanged = false;
        private ArrayList<SectionHandler.NewsSection> sectionList;

        public ListHeaderViewHolder(View view) {
            super(view);
            MyHomeEditPageAdapter.this.setOnCustomiseListener(this);
            tvResetUserSections = view.findViewById(R.id.tvResetUserSections);

            // Tinted in the app colour when saved user section ids exist, the same colour
            // onCustomization applies.
            if (UserPrefs.getMyHomeUserSectionIds() != null && !UserPrefs.getMyHomeUserSectionIds().isEmpty()) {
                tvResetUserSections.setTextColor(AppConfig.getAppColorScheme());
            }
            tvResetUserSections.setOnClickListener(view1 -> {
                try {
                    String resetSectionIds = UserPrefs.getDefaultSectionIds();
                    String myHomeUserSectionIds = UserPrefs.getMyHomeUserSectionIds();
                    if (resetSectionIds != null && !resetSectionIds.isEmpty()) {
                        // Acts only when default ids exist and either saved user ids exist or the
                        // selection changed in this session.
                        if ((myHomeUserSectionIds != null && !myHomeUserSectionIds.isEmpty()) || isSectionSelectionChanged) {
                            // The defaults are a JSON array of integer ids, each looked up in
                            // order and forming the new selected part. A parse error is logged,
                            // and then no reset happens.
                            JSONArray sectionArr = new JSONArray(resetSectionIds);
                            sectionList = new ArrayList<>();
                            if (sectionArr.length() > 0) {
                                for (int i = 0; i < sectionArr.length(); i++) {
                                    int sectionId = sectionArr.getInt(i);
                                    SectionHandler.NewsSection section = SectionHandler.getSection(sectionId);
                                    sectionList.add(section);
                                }
                            }
                            // After a reset the link turns grey and the change flag is cleared.
                            tvResetUserSections.setTextColor(tvResetUserSections.getContext().getResources().getColor(R.color.light_silver_gray, null));
                            resetData(sectionList);
                            isSectionSelectionChanged = false;
                        }
                    }
                } catch (JSONException e) {
                    Log.e(getClass().getSimpleName(), "Error parsing JSONArray", e);
                }
            });
        }

        @Override
        public void onCustomization() {
            if (!isSectionSelectionChanged) {
                isSectionSelectionChanged = true;
            }
            tvResetUserSections.setTextColor(AppConfig.getAppColorScheme());
        }
    }

    /**
     * Rebuilds the same layout as the constructor, using the given sections as the selected part
     * and the rest of the catalog below; contains() keeps the given sections out of the lower
     * part.
     */
    public void resetData(ArrayList<SectionHandler.NewsSection> sectionList) {
        allSectionsList.clear();
        allSectionsList.add(LIST_HEADER);
        allSectionsList.addAll(sectionList);
        lastSelectedSectionIndex = allSectionsList.size(); //Default minimum selected items
        allSectionsList.add(MORE_TOPICS_HEADER);
        List<SectionHandler.NewsSection> updatedSectionList = SectionHandler.getSectionList();
        if (updatedSectionList != null) {
            for (final SectionHandler.NewsSection section : updatedSectionList) {
                if (section.mSectionType == 17) {
                    continue;
                }

                if (section.mSubSectionList != null && !section.mSubSectionList.isEmpty()) {
                    if (!allSectionsList.contains(section)) {
                        allSectionsList.add(section);
                    }
                    for (SectionHandler.NewsSection subSection : section.mSubSectionList) {
                        if (!allSectionsList.contains(subSection)) {
                            allSectionsList.add(subSection);
                        }
                    }
                } else {
                    if (!allSectionsList.contains(section)) {
                        allSectionsList.add(section);
                    }
                }
            }
        }
        // Called without a null check, so the reset listener passed to the constructor must be
        // set. A full refresh follows, since any row can change.
        onResetListener.onResetFlagChanged(true);
        notifyDataSetChanged();
    }
}
