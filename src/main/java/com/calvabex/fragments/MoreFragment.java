/*
 * Lists the overflow tabs as rows with an icon and a title, and turns a tap into a call on the
 * hosting SectionFrontActivity. The menu is read once in onCreateView and kept in mMenu.
 * onItemClick uses the clicked position as an index into that same list, so the adapter and the
 * click handler must share one list.
 */
package com.calvabex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.Constants;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.TabBarData;
import com.calvabex.utils.Utils;

import java.util.List;

/**
 * The "More" tab: the tabs of the tab bar config that do not fit in the bar (Utils.getMoreScreenMenu).
 * A tap opens the tab's section, or its tab type, as the fifth tab.
 */
public class MoreFragment extends Fragment implements AdapterView.OnItemClickListener {

    private List<TabBarData> mMenu;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_fragment, container, false);
        mMenu = Utils.getMoreScreenMenu(requireContext());
        ListView list = view.findViewById(android.R.id.list);
        // The default row from simple_list_item_1 is a single TextView, which is why getView can
        // cast it and set the title and a start-side icon on it.
        list.setAdapter(new ArrayAdapter<TabBarData>(requireContext(), android.R.layout.simple_list_item_1, mMenu) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                TabBarData tab = getItem(position);
                row.setText(tab.getTitle());
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(tab.getDrawable(), 0, 0, 0);
                row.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.more_menu_icon_padding));
                return row;
            }
        });
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside SectionFrontActivity a tap does nothing, since the tab-loading methods are
        // called on that activity.
        if (!(getActivity() instanceof SectionFrontActivity)) {
            return;
        }
        SectionFrontActivity activity = (SectionFrontActivity) getActivity();
        TabBarData tab = mMenu.get(position);
        // A positive section id wins over the type. The id is looked up in SectionHandler and, if
        // found, passed as both section arguments of loadSectionInTabBar; an unknown id does
        // nothing and does not fall back to the type. The type is used only when the id is zero or
        // below, and a null type is ignored.
        if (tab.getSection_id() > 0) {
            SectionHandler.NewsSection section = SectionHandler.getSection(tab.getSection_id());
            if (section != null) {
                activity.loadSectionInTabBar(Constants.FIFTH_TAB, section, section);
            }
        } else if (tab.getType() != null) {
            activity.loadTabByType(tab.getType(), Constants.FIFTH_TAB);
        }
    }
}
