/*
 * Shows the list sections of the menu in a grid, and each tap adds a section to the timeline
 * selection or takes it out. onCreateView builds the candidate list, then matches the stored
 * timeline ids against it, then shows the count. The working selection and its snapshot hold
 * entries of sectionList itself, so the remove and contains checks in onItemClick, the adapter and
 * isChanged compare the same objects. Taps edit only userSectionList and redraw the grid.
 * onDismiss compares that list with the snapshot before it stores anything or tells the host
 * activity.
 */
package com.calvabex.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.calvabex.mflib_common.R;
import com.calvabex.timeline.TimeLineHelper;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionHandler.NewsSection;
import com.calvabex.utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of the sections that make up the timeline. It lists every list section (type 2), the
 * children of a parent in place of the parent, and a tap toggles one. On closing, a changed
 * selection is stored as space-separated ids (UserPrefs USER_SECTIONS), the timeline's time stamp
 * is reset so that it is fetched again, and the host is told.
 */
public class TimelineSettingsFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Bundle keys for the area size and top edge: newInstance stores them and onStart reads them
     * back.
     */
    private static final String ARG_HEIGHT = "height";
    private static final String ARG_WIDTH = "width";
    private static final String ARG_TOP = "top";

    /**
     * The host activity implements this. onDismiss calls it only when the stored selection
     * changed, and here it is always called with true.
     */
    public interface OnTimelineSettingsChangedListener {
        void onTimelineSettingsChanged(boolean sectionsChanged);
    }

    /**
     * Flattened candidates in grid order. A grid position indexes this list directly in
     * onItemClick and in the adapter.
     */
    private final List<NewsSection> sectionList = new ArrayList<>();
    /** The working selection, and the one stored when the picker opened. */
    private final List<NewsSection> userSectionList = new ArrayList<>();
    private final List<NewsSection> originalUserSectionList = new ArrayList<>();
    /**
     * Label with the number of selected sections, refreshed after loading and after every toggle.
     */
    private TextView selectionCount;
    private SectionAdapter sectionAdapter;

    /**
     * The picker covers the list area: height and width of that area, and its top edge on the
     * screen.
     */
    public static TimelineSettingsFragment newInstance(int height, int width, int top) {
        // The values travel in the arguments bundle, so a recreated fragment gets them back, and
        // onStart applies them to the dialog window.
        TimelineSettingsFragment fragment = new TimelineSettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_HEIGHT, height);
        args.putInt(ARG_WIDTH, width);
        args.putInt(ARG_TOP, top);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timeline_settings_fragment, container, false);
        selectionCount = view.findViewById(R.id.label2);
        // The order matters: the count label must exist before updateSelectedCount, and the
        // candidate list must be built before the stored ids are matched against it.
        createSectionList();
        createTimelineSectionList();
        updateSelectedCount();

        GridView gridView = view.findViewById(R.id.sectionList);
        sectionAdapter = new SectionAdapter();
        gridView.setAdapter(sectionAdapter);
        gridView.setOnItemClickListener(this);
        // Done only dismisses. Storing happens in onDismiss, so closing by back or by a touch
        // outside saves in the same way.
        view.findViewById(R.id.done).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        // The dialog window exists only by now, so sizing waits for onStart. With no window or no
        // arguments the dialog keeps its default size.
        if (getDialog() == null || getDialog().getWindow() == null || args == null) {
            return;
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int width = args.getInt(ARG_WIDTH);
        int height = args.getInt(ARG_HEIGHT);
        // A zero or negative size falls back: the width fills the screen and the height wraps the
        // content. For example, width 0 and height 900 give MATCH_PARENT by 900 px.
        params.width = width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
        // With top gravity, y is an offset from the top edge, so the picker starts at the list
        // area's top coordinate.
        params.gravity = Gravity.TOP;
        params.y = args.getInt(ARG_TOP);
        window.setAttributes(params);
    }

    /**
     * Flattens the menu to one level: a childless top-level section counts if it is a list; a
     * parent counts only through its list children.
     */
    private void createSectionList() {
        // Cleared first, so a recreated view does not append every section a second time.
        sectionList.clear();
        List<NewsSection> rootMenu = SectionHandler.getSectionList();
        // Without a menu the grid stays empty, and no stored id can be matched.
        if (rootMenu == null) {
            return;
        }
        for (NewsSection parent : rootMenu) {
            // A null or an empty sublist both mark a leaf. For example, a parent with three
            // children, two of them lists, adds only those two, and the parent itself is never
            // added.
            if (parent.mSubSectionList == null || parent.mSubSectionList.isEmpty()) {
                if (parent.mSectionType == SectionHandler.SectionType.LIST) {
                    sectionList.add(parent);
                }
            } else {
                for (NewsSection child : parent.mSubSectionList) {
                    if (child.mSectionType == SectionHandler.SectionType.LIST) {
                        sectionList.add(child);
                    }
                }
            }
        }
    }

    /**
     * Fills the selection and its snapshot with the same sections, in sectionList order. A stored
     * id with no matching list section is dropped, so a later save leaves it out.
     */
    private void createTimelineSectionList() {
        userSectionList.clear();
        originalUserSectionList.clear();
        List<Integer> ids = TimeLineHelper.getUserSectionList();
        if (ids == null) {
            return;
        }
        for (NewsSection section : sectionList) {
            // The int cast makes contains compare against the boxed Integer ids, because a boxed
            // value of another type would never be equal.
            if (ids.contains((int) section.mSectionId)) {
                userSectionList.add(section);
                originalUserSectionList.add(section);
            }
        }
    }

    private void updateSelectedCount() {
        int size = userSectionList.size();
        // The count picks the plural form and is also the format argument, so 1 gives the singular
        // text and 3 the plural text with "3".
        selectionCount.setText(getResources().getQuantityString(R.plurals.timeline_sections_selected, size, size));
    }

    /**
     * Taps never add duplicates, so equal sizes plus containment mean the same set in any order.
     * {A,B} to {B,A} is unchanged, while {A,B} to {A,C} is changed.
     */
    boolean isChanged() {
        return userSectionList.size() != originalUserSectionList.size()
                || !originalUserSectionList.containsAll(userSectionList);
    }

    private void saveSelection() {
        // Each id is followed by a space and the last one is trimmed, so ids 4 and 17 give "4 17".
        // An empty selection stores an empty string.
        StringBuilder selection = new StringBuilder();
        for (NewsSection section : userSectionList) {
            selection.append(section.mSectionId).append(' ');
        }
        UserPrefs.setUserSections(selection.toString().trim());
        UserPrefs.setTimelineLastUpdated(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewsSection section = sectionList.get(position);
        // remove returns false when the section was not selected, so one call both tests and
        // deselects. Otherwise the section is appended at the end.
        if (!userSectionList.remove(section)) {
            userSectionList.add(section);
        }
        updateSelectedCount();
        // The adapter reads the selection state in getView, so redrawing the grid is enough to
        // recolour the cell.
        sectionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (isChanged()) {
            saveSelection();
            // Resetting the snapshot means a second dismiss on the same instance neither stores
            // nor notifies again.
            originalUserSectionList.clear();
            originalUserSectionList.addAll(userSectionList);
            if (getActivity() instanceof OnTimelineSettingsChangedListener) {
                ((OnTimelineSettingsChangedListener) getActivity()).onTimelineSettingsChanged(true);
            }
        }
    }

    /**
     * Uses the position as the item id. Each cell's colours come from the current userSectionList,
     * so a data-set change redraws all of them.
     */
    private class SectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sectionList.size();
        }

        @Override
        public Object getItem(int position) {
            return sectionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell gets its visibility, texts and colours set again below, so a reused
            // selected cell does not keep its fill.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.section_filter_item, parent, false);
            NewsSection section = sectionList.get(position);
            boolean selected = userSectionList.contains(section);
            TextView name = view.findViewById(android.R.id.text1);
            TextView parentName = view.findViewById(android.R.id.text2);
            name.setText(section.mLabel);
            // Children of a parent carry the parent's label. A section without one has its second
            // line hidden.
            if (TextUtils.isEmpty(section.mParentLabel)) {
                parentName.setVisibility(View.GONE);
            } else {
                parentName.setVisibility(View.VISIBLE);
                parentName.setText(section.mParentLabel);
            }
            // A selected section is filled with the app colour
            view.setBackgroundColor(selected ? AppConfig.getAppColorScheme() : Color.WHITE);
            name.setTextColor(selected ? Color.WHITE : Color.BLACK);
            parentName.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
            return view;
        }
    }
}
