/*
 * Backs the sections menu as a two-level expandable list: each top-level section is a group and
 * its sub-sections are its children. Group and child rows use the same layout through bindRow,
 * which sets the label, indents children by the side margin and highlights the row of the current
 * section in the app colour. Groups show the "has children" mark only when they have sub-sections.
 * Ids are plain positions, so the list reports them as not stable.
 */
package com.calvabex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.SectionHandler;

import java.util.List;

/**
 * The sections menu as a two-level list: the top-level sections as groups, each with its
 * sub-sections as children. A group with children shows the "has children" mark; the section
 * being read is highlighted in the app colour.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<SectionHandler.NewsSection> mSections;

    public CustomExpandableListAdapter(Context context, List<SectionHandler.NewsSection> sections) {
        mContext = context;
        mSections = sections;
    }

    @Override
    public int getGroupCount() {
        // A null section list gives an empty menu; the other lookups expect a non-null list and
        // valid positions.
        return mSections == null ? 0 : mSections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<SectionHandler.NewsSection> children = mSections.get(groupPosition).mSubSectionList;
        return children == null ? 0 : children.size();
    }

    @Override
    public SectionHandler.NewsSection getGroup(int groupPosition) {
        return mSections.get(groupPosition);
    }

    @Override
    public SectionHandler.NewsSection getChild(int groupPosition, int childPosition) {
        return mSections.get(groupPosition).mSubSectionList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, e.g. the first child of every group has id 0, which fits
        // hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SectionHandler.NewsSection section = getGroup(groupPosition);
        View row = bindRow(convertView, parent, section, 0);
        // The mark is set after bindRow on each call, so a recycled row never keeps the mark of
        // the row it showed before.
        row.findViewById(R.id.hasChildren).setVisibility(getChildrenCount(groupPosition) > 0 ? View.VISIBLE : View.INVISIBLE);
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = bindRow(convertView, parent, getChild(groupPosition, childPosition),
                mContext.getResources().getDimensionPixelSize(R.dimen.sideMargin));
        row.findViewById(R.id.hasChildren).setVisibility(View.INVISIBLE);
        return row;
    }

    /**
     * Binds every changing attribute on each call, as rows are recycled: the text, the start
     * padding (0 for groups, the side margin for children), the background and the text colour.
     * Only the section matching the current section's id gets the app colour, with white text when
     * that colour is dark and black otherwise; all other rows get a transparent background and
     * black text.
     */
    private View bindRow(View convertView, ViewGroup parent, SectionHandler.NewsSection section, int indent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.section_selector_group_item, parent, false);
        TextView label = row.findViewById(R.id.label);
        label.setText(section.mLabel);
        label.setPaddingRelative(indent, label.getPaddingTop(), label.getPaddingEnd(), label.getPaddingBottom());

        SectionHandler.NewsSection current = SectionHandler.getCurrentSection();
        boolean isCurrent = current != null && current.mSectionId == section.mSectionId;
        int appColor = AppConfig.getAppColorScheme();
        row.setBackgroundColor(isCurrent ? appColor : Color.TRANSPARENT);
        label.setTextColor(isCurrent && UIUtils.isColorDark(appColor) ? Color.WHITE : Color.BLACK);
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
