/*
 * Shows the saved stories in a plain list backed by mContentList, which onResume refills from
 * ContentTable each time the tab comes back into view. onCreateView builds a NewsSection of the
 * SAVED type, and the reader receives it together with the list. The adapter reads mContentList
 * directly, so each refill is followed by notifyDataSetChanged, and the empty view is then
 * switched by hand.
 */
package com.calvabex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calvabex.activity.StoryViewActivity;
import com.calvabex.database.ContentTable;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

import java.util.ArrayList;

/**
 * The saved-stories tab of the settings page: the stories saved from the story reader
 * (ContentTable's saved_content), newest list on every resume. A tap opens the reader on the saved
 * section (type 4), where unsaving a story removes it from the list.
 */
public class SavedStoryFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "SAVED_SECTION_FRAGMENT";

    /**
     * The field is final and shared with the inner adapter. It is cleared and refilled rather than
     * replaced, so the adapter always sees the current contents.
     */
    private final ArrayList<ContentTable.ContentItem> mContentList = new ArrayList<>();
    private SectionHandler.NewsSection mSection;
    private SavedStoryAdapter mAdapter;
    private View mViewParent;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewParent = inflater.inflate(R.layout.saved_story_fragment, container, false);
        // This section is built here, not taken from SectionHandler. It only carries the SAVED
        // type and the label that the reader gets with the list.
        mSection = new SectionHandler.NewsSection();
        mSection.mSectionType = SectionHandler.SectionType.SAVED;
        mSection.mLabel = getString(R.string.menu_saved);

        ListView list = mViewParent.findViewById(android.R.id.list);
        mAdapter = new SavedStoryAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        return mViewParent;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSavedStories();
    }

    private void loadSavedStories() {
        // Clearing first means that a null result from the database shows an empty list rather
        // than the previous one.
        mContentList.clear();
        ArrayList<ContentTable.ContentItem> saved = ContentTable.getInstance().getSavedContentList();
        if (saved != null) {
            mContentList.addAll(saved);
        }
        mAdapter.notifyDataSetChanged();
        // The empty view is shown only when no story was loaded, and hidden otherwise.
        mViewParent.findViewById(android.R.id.empty).setVisibility(mContentList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The reader gets a copy of the list, so a later refill in onResume does not alter the
        // list it pages through. The position indexes into that copy.
        StoryViewActivity.launchActivity(getActivity(), mSection, new ArrayList<>(mContentList), position);
    }

    private class SavedStoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mContentList.size();
        }

        @Override
        public Object getItem(int position) {
            return mContentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is. Every call resets both texts, so no earlier
            // story's text stays on a reused row.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.section_front_row_without_icon, parent, false);
            ContentTable.ContentItem item = mContentList.get(position);
            TextView title = row.findViewById(R.id.title);
            TextView description = row.findViewById(R.id.description);
            // A null title or description becomes an empty string; otherwise its HTML tags are
            // stripped before display.
            title.setText(item.getTitle() == null ? "" : Utils.stripHTMLTags(item.getTitle()));
            description.setText(item.getDescription() == null ? "" : Utils.stripHTMLTags(item.getDescription()));
            return row;
        }
    }
}
