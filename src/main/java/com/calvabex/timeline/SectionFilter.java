/*
 * Shows a grid of every selectable news section over the current screen so the user can choose the
 * sections that feed the timeline. The selection is read from UserPrefs when the panel opens and
 * toggled in memory as items are tapped. It is written back only when the panel is hidden and
 * differs from what was loaded. userSectionList holds the live choice and originalUserSectionList
 * the loaded one, and the adapter reads both sectionList and userSectionList to draw each cell.
 * The hosting Activity hears about a saved change through TimelineSettingsChangeListener.
 */
package com.calvabex.timeline;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.calvabex.database.SectionTable;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionHandler.NewsSection;
import com.calvabex.utils.SectionHandler.SectionType;

import java.util.List;
import java.util.Vector;

public class SectionFilter implements AdapterView.OnItemClickListener {

	private Context mContext = null;
	private ViewGroup mViewParent = null;
	private GridView gridView;
	private SectionAdapter sectionAdapter;
	private List<NewsSection> sectionList;
	private TextView selectionCount = null;
	/**
	 * Live selection, in sectionList order at load time and in tap order after that; it never
	 * holds the same section twice from taps, because onItemClick removes a section that is
	 * already present.
	 */
	private final List<NewsSection> userSectionList = new Vector<NewsSection>();
	/**
	 * Snapshot taken when the panel is shown, used only by isChanged to decide whether hiding must
	 * save.
	 */
	private final List<NewsSection> originalUserSectionList = new Vector<NewsSection>();
	
	public interface TimelineSettingsChangeListener {
		public void onTimelineSettingsChanged(boolean sectionsChanged);
	}
	
	public SectionFilter(Context context) {
		mContext = context;
		createViews();
	}
	
	private void notifyTimelineSettingsChangeListener(boolean sectionsChanged) {
		try {
			// The context is cast to the listener, so notification happens only if the hosting
			// Activity implements the interface; otherwise the ClassCastException is caught and
			// printed and nothing is notified.
			TimelineSettingsChangeListener changeListener = (TimelineSettingsChangeListener) mContext;
			changeListener.onTimelineSettingsChanged(sectionsChanged);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void createViews() {
		// The context must be an Activity whose layout already contains section_filter, label2,
		// bg_frame and sectionList, or the lookups and casts here and in setupList fail.
		Activity parentActivity = (Activity) mContext;
		mViewParent = (ViewGroup) parentActivity.findViewById(R.id.section_filter);	
		selectionCount = (TextView) mViewParent.findViewById(R.id.label2);
		View bgFrame = parentActivity.findViewById(R.id.bg_frame);
		// The background frame is kept as the panel's tag so show() can toggle it together with
		// the panel.
		mViewParent.setTag(bgFrame);
		setupList();
	}
	
	/**
	 * Singular only for exactly one: 0 gives "0 sections selected", 1 gives "1 section selected",
	 * 3 gives "3 sections selected".
	 */
	private void updateSelectedCount() {
		if (userSectionList == null || userSectionList.size() == 0) {
			selectionCount.setText("0 sections selected");
		} else if (userSectionList.size() == 1) {
			selectionCount.setText(userSectionList.size() + " section selected");
		} else {
			selectionCount.setText(userSectionList.size() + " sections selected");
		}		
	}
	
	public void show(boolean shouldShow) {
		
		int visibility = (shouldShow ? View.VISIBLE : View.GONE);		
		
		try {
			
			// Asking for the state the panel is already in does nothing, so a second hide cannot
			// save or notify twice.
			if (mViewParent.getVisibility() == visibility) {
				return;
			}
			
			Animation animation = null;
			
			if (shouldShow) {
				// Both lists are cleared before reloading because createTimelineSectionList only
				// appends; any unsaved toggles from an earlier opening are dropped and the saved
				// selection is loaded again.
				userSectionList.clear();
				originalUserSectionList.clear();
				createTimelineSectionList();
				updateSelectedCount();
				sectionAdapter.notifyDataSetChanged();
				gridView.setSelection(0);
				animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
				mViewParent.bringToFront();
			} else {
				// Hiding is the only point where a selection is persisted.
				boolean sectionFilterChanged = isChanged();				
				if (sectionFilterChanged) {
					saveSelection();
				}
				animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
			}
			
			animation.setDuration(200);
			mViewParent.startAnimation(animation);
			mViewParent.setVisibility(visibility);		
			View bgFrame = (View) mViewParent.getTag();
			bgFrame.setVisibility(visibility);
		} catch(Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void setupList() {		
		createSectionList();
		createTimelineSectionList();				
		
		Activity parentActivity = (Activity) mContext;
		gridView = (GridView) parentActivity.findViewById(R.id.sectionList);
		sectionAdapter = new SectionAdapter();
		gridView.setAdapter(sectionAdapter);
		gridView.setOnItemClickListener(this);		
	}	
	
	/**
	 * Turns the saved space-separated id string into integers, for example "3 7 " into [3, 7]; the
	 * trailing space leaves no empty token because split drops trailing empty strings. Any token
	 * that is not an integer makes parseInt throw. When nothing is saved, the defaults come from
	 * SectionTable only until the selection-updated flag is set; after that the result is null.
	 */
	public static List<Integer> getUserSectionList(Context context) {
		String sections = UserPrefs.getUserSections();
		
		if (!TextUtils.isEmpty(sections)) {
			String[] sectionIds = sections.split(" ");
			if (sectionIds != null && sectionIds.length > 0) {
				List<Integer> selectedSectionIds = new Vector<Integer>();
				for (int i = 0, sectionIdsLength = sectionIds.length; i < sectionIdsLength; i++) {
					String sectionId = sectionIds[i];
					selectedSectionIds.add(Integer.parseInt(sectionId));
				}
				return selectedSectionIds;
			} else {
				return null;
			}
		} else {
			boolean hasFirstLaunchChecked = UserPrefs.hasTimelineSectionSelectionUpdated();
			if (hasFirstLaunchChecked == false) {
				// no selection saved yet, fall back to the default favorite ids from the DB
				return SectionTable.getInstance().getDefaultFavoriteSectionIds();
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Flattens the menu one level: a root with no subsections is kept if it is a LIST, and a root
	 * with subsections is skipped while its LIST subsections are kept. Levels deeper than that are
	 * not visited.
	 */
	private void createSectionList() {		
		sectionList = new Vector<NewsSection>();
		List<NewsSection> localSubSections = null;
		List<NewsSection> rootMenu = SectionHandler.getSectionList();
		for (int i = 0, menuSize = rootMenu.size(); i < menuSize; i++) {			
			NewsSection parentSection = rootMenu.get(i);
			if (parentSection.mSubSectionList == null || parentSection.mSubSectionList.size() == 0) {
				if (parentSection.mSectionType == SectionType.LIST) {
					sectionList.add(parentSection);
				}
			} else {
				localSubSections = parentSection.mSubSectionList;
				for (int j = 0, size = localSubSections.size(); j < size; j++) {
					NewsSection subSection = localSubSections.get(j);
					if (subSection.mSectionType == SectionType.LIST) {
						sectionList.add(subSection);
					}
				}
			}			
		}		
	}

	/**
	 * Both lists receive the same sections in sectionList order, so right after loading they are
	 * equal and isChanged reports no change.
	 */
	private void createTimelineSectionList() {
		List<Integer> userSectionIds = getUserSectionList(mContext);
		if (userSectionIds != null) {
			int size = sectionList.size();
			for (int index = 0; index < size; index++) {
				NewsSection newsSection = sectionList.get(index);
				if (userSectionIds.contains(newsSection.mSectionId)) {
					userSectionList.add(newsSection);
					originalUserSectionList.add(newsSection);
				}
			}
		}
	}

	/**
	 * Equal sizes and every live section found in the snapshot mean no change. Order is ignored,
	 * so removing and re-adding the same section counts as unchanged. Any exception is treated as
	 * a change so that the selection is saved.
	 */
	private boolean isChanged() {
		int counter;
		int size;
		
		try {
			if (userSectionList.size() != originalUserSectionList.size()) {
				return true;
			}
			
			counter = 0;
			size = userSectionList.size();
			
			while (counter < size) {
				NewsSection newsSection = userSectionList.get(counter);
				if (!originalUserSectionList.contains(newsSection)) {
					return true;
				}
				counter++;
			}
		} catch (Exception e) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Writes each id followed by a space, for example sections 3 and 7 become "3 7 ", the format
	 * getUserSectionList parses. An empty selection is saved as "". The timeline's last-updated
	 * time is reset to 0, the value getTimelineContent treats as forcing every section to refresh.
	 */
	private void saveSelection() {
		int counter = 0;
		int size = userSectionList.size();
		String selectionString = "";
		
		while (counter < size) {
			NewsSection sectionObject = userSectionList.get(counter);
			selectionString = selectionString + sectionObject.mSectionId + " ";
			counter++;
		}
		
		UserPrefs.setUserSections(selectionString);
		UserPrefs.setTimelineLastUpdated(0);
		notifyTimelineSettingsChangeListener(true);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {		
		// position indexes sectionList directly because the adapter's count is sectionList.size().
		NewsSection nSection = sectionList.get(position);
		if (userSectionList.contains(nSection)) {
			userSectionList.remove(nSection);
			updateSelectedCount();
		} else {
			userSectionList.add(nSection);
			updateSelectedCount();
		}
		sectionAdapter.notifyDataSetChanged();
	}
	
	private class SectionAdapter extends ArrayAdapter<NewsSection> {

		public SectionAdapter() {
			// No resource id is passed because getView inflates its own layout, and getCount is
			// overridden because the ArrayAdapter's own item list is never filled.
			super(mContext, -1);
		}
		
		@Override
		public int getCount() {			
			return sectionList.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			try {				
				NewsSection nSection = sectionList.get(position);
				view = View.inflate(mContext, R.layout.section_filter_item, null);
								
				((TextView)view.findViewById(android.R.id.text1)).setText(nSection.mLabel);				
				if (TextUtils.isEmpty(nSection.mParentLabel)) {
					view.findViewById(android.R.id.text2).setVisibility(View.GONE);
				} else {
					((TextView)view.findViewById(android.R.id.text2)).setText(nSection.mParentLabel);
				}

				// mutate() gives this view its own drawable state, so changing its colour does not
				// recolour other cells that share the same background.
				GradientDrawable gd = (GradientDrawable) view.getBackground().mutate();
				gd.setStroke(2, MFApp.getAppColor());
				if (userSectionList.contains(nSection)) {
					gd.setColor(MFApp.getAppColor());
				} else {
					gd.setColor(0xFFFFFFFF);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			return view;
		}
		
		private class ViewHolder {
			public int position = -1;
			
			public TextView sectionName;
			
			public TextView parentName;
		}
	}
}
