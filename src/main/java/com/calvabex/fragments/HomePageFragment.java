package com.calvabex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvabex.activity.HomePageAdapter;
import com.calvabex.mflib_common.R;

/**
 * The classic home page (a section of atype "menu", type 18): a grid of every section, the
 * children of a parent in place of the parent, R.integer.home_page_grid_columns wide. A tap loads
 * the section (HomePageAdapter).
 */
public class HomePageFragment extends Fragment {

    private RecyclerView mGrid;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_page_fragment, container, false);
        mGrid = view.findViewById(R.id.homePageRecyclerView);
        int columns = getResources().getInteger(R.integer.home_page_grid_columns);
        mGrid.setLayoutManager(new GridLayoutManager(getContext(), columns));
        mGrid.setAdapter(new HomePageAdapter(requireActivity()));
        return view;
    }

    public void scrollToTop() {
        if (mGrid != null) {
            mGrid.smoothScrollToPosition(0);
        }
    }
}
