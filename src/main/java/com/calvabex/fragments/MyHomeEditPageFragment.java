/*
 * A dialog in which the user reorders and selects MyHome sections. It fills the screen on phones
 * and uses a fixed size on tablets. MyHomeEditPageAdapter holds the edited selection. An
 * ItemTouchHelper with SectionReorderCallback performs the drags that the adapter starts through
 * onStartDrag, and the adapter reports reset presses through onResetFlagChanged. The back press
 * and the back button both go through cancelDialog, and the submit button goes through
 * saveChanges. Both compare the adapter's selection with MyHomeSectionModel's stored list through
 * isSelectionChanged, then report to the optional listener with true only after a save.
 */
package com.calvabex.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.calvabex.adapter.MyHomeEditPageAdapter;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.mflib_common.R;
import com.calvabex.myhome_section.MyHomeSectionModel;
import com.calvabex.myhome_section.OnStartDragListener;
import com.calvabex.myhome_section.SectionReorderCallback;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MyHomeEditPageFragment extends DialogFragment implements OnStartDragListener,
MyHomeEditPageAdapter.OnResetListener{
	private RecyclerView recyclerView = null;
	private ItemTouchHelper itemTouchHelper;
	private MyHomeEditPageAdapter editPageAdapter;
	private View rootView;
	/**
	 * True for the 3 seconds after the save prompt appears. A second cancel inside that window
	 * discards the changes instead of prompting again.
	 */
	private boolean isCancelPressedOnce = false;
	/**
	 * Set by the adapter. While true, an unchanged order still counts as a change, so a reset can
	 * be saved.
	 */
	private boolean isResetButtonPressed = false;
	private MyHomeOnSectionChangedListener onHomeSectionChangedListener;

	/**
	 * Called with true only after sections were saved, and with false when the dialog closes
	 * without saving.
	 */
	public interface MyHomeOnSectionChangedListener {
		void onMyHomeSectionsChanged(boolean sectionsSaved);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity(), getTheme()) {
			//Back press goes through cancelDialog so unsaved changes are prompted for before closing.
			@Override
			public void onBackPressed() {
				cancelDialog();
			}
		};
		// Window features must be requested before the dialog's content is set, which is why this
		// is done while the dialog is being created.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		if (MFApp.isPhone()) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} else {
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_rounded_corners_inset);
		}
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Outside taps cannot close the dialog, because that would skip the unsaved-changes prompt
		// in cancelDialog.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		Log.d("MF", "onDismiss called");
	}

	/**
	 * If nothing changed, reports false and closes. If something changed, the first call shows the
	 * save prompt and a second call within the prompt window discards the edits.
	 */
	private void cancelDialog() {
		if(isSelectionChanged()){
			//If cancel is pressed once then we will simply cancel the dialog else we will prompt user to save or discard changes.
			if(isCancelPressedOnce){
				if (onHomeSectionChangedListener != null) {
					onHomeSectionChangedListener.onMyHomeSectionsChanged(false);
				}
				dismiss();
			}else {
				askToSaveChanges();
			}
		}else{
			if (onHomeSectionChangedListener != null) {
				onHomeSectionChangedListener.onMyHomeSectionsChanged(false);
			}
			dismiss();
		}
	}
	/**
	 * The snackbar is indefinite, but the delayed task dismisses it after 3000 ms and clears the
	 * flag, so a later cancel prompts again rather than discarding silently.
	 */
	private void askToSaveChanges(){
		isCancelPressedOnce = true;
		Snackbar snackbar = Snackbar.make(rootView, getString(R.string.myhome_edit_save_changes), Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction("Save", v -> saveChanges());
		snackbar.setBackgroundTint(Color.argb(204, 170, 0, 0));
		snackbar.setTextColor(Color.WHITE);
		snackbar.setActionTextColor(Color.WHITE);
		snackbar.show();

		snackbar.getView().postDelayed(() -> {
			snackbar.dismiss();
			isCancelPressedOnce = false;
		}, 3000);
	}
	/**
	 * An empty selection is refused with a warning and the dialog stays open. Otherwise the
	 * selection is saved with the flag from isResetByUser, true is reported, and the dialog
	 * closes. With no change, false is reported and the dialog closes.
	 */
	private void saveChanges() {
		if(isSelectionChanged()){
			ArrayList<SectionHandler.NewsSection> selectedSectionList = editPageAdapter.getSelectedSections();
			if(selectedSectionList == null || selectedSectionList.isEmpty()){
				askToSaveMinimumOneSection();
				return;
			}
			MyHomeSectionModel.getInstance().saveUserHomeSections(getContext(), selectedSectionList, isResetByUser());
			if (onHomeSectionChangedListener != null) {
				onHomeSectionChangedListener.onMyHomeSectionsChanged(true);
			}
		}else{
			if(onHomeSectionChangedListener != null){
				onHomeSectionChangedListener.onMyHomeSectionsChanged(false);
			}
		}
		dismiss();
	}

	private void askToSaveMinimumOneSection() {
		Snackbar snackbar = Snackbar.make(rootView, getString(R.string.myhome_edit_err_no_sections_selected), Snackbar.LENGTH_LONG);
		snackbar.setBackgroundTint(Color.argb(204, 170, 0, 0));
		snackbar.setTextColor(Color.WHITE);
		snackbar.show();
	}
	/**
	 * Compares section ids position by position. For example, stored [3, 7, 9] against selected
	 * [3, 9, 7] differs at index 1 and returns true. Positions where either side is null are
	 * skipped. When the stored list is empty, any non-empty selection counts as a change.
	 * Identical lists fall back to the reset flag.
	 */
	private boolean isSelectionChanged(){
		ArrayList<SectionHandler.NewsSection> sections = MyHomeSectionModel.getInstance().getSectionList();
		ArrayList<SectionHandler.NewsSection> selectedSections = editPageAdapter.getSelectedSections();
		if (sections == null || sections.isEmpty()) {
			return selectedSections != null && !selectedSections.isEmpty();
		}
		if (selectedSections == null || selectedSections.size() != sections.size()) {
			return true;
		}
		for (int c = 0, sz = sections.size(); c < sz; c++) {
			if (sections.get(c) != null && selectedSections.get(c) != null &&
				sections.get(c).mSectionId != selectedSections.get(c).mSectionId) {
				return true;
			}
		}
		return isResetButtonPressed;
	}
	/**
	 * Returns false only when the stored default ids parse and the selection equals the resolved
	 * default list, element by element and in order. In that case it also clears the saved user
	 * section ids. Missing defaults, a JSON error or a mismatch all return true.
	 */
	private boolean isResetByUser(){
		ArrayList<SectionHandler.NewsSection> selectedSections = editPageAdapter.getSelectedSections();
		String defaultSectionIds = UserPrefs.getDefaultSectionIds();
		if(defaultSectionIds == null || defaultSectionIds.isEmpty()){
			return true;
		}
		try {
			JSONArray sectionIds = new JSONArray(defaultSectionIds);
			ArrayList<SectionHandler.NewsSection> defaultSectionList = new ArrayList<>();
			for (int c = 0; c < sectionIds.length(); c++) {
				String id = sectionIds.getString(c);
				// Empty ids, non-positive ids and ids with no known section are dropped. For
				// example, ["3","0","7"] resolves to the sections for 3 and 7 when both exist.
				if(!TextUtils.isEmpty(id) && Integer.parseInt(id) > 0){
					SectionHandler.NewsSection section = SectionHandler.getSection(Integer.parseInt(id));
					if(section != null){
						defaultSectionList.add(section);
					}
				}
			}
			if(selectedSections.equals(defaultSectionList)){
				UserPrefs.clearMyHomeUserSectionIds();
				return false;
			}
		} catch (JSONException e) {
			Log.e(this.getClass().getSimpleName(), "Error parsing JSONArray", e);
		}
		return true;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.myhome_edit_page_fragment, container, false);
		AppCompatImageButton btnBack = rootView.findViewById(R.id.btnBack);
		UIUtils.setAppColor(btnBack);
		btnBack.setOnClickListener(v -> cancelDialog());
		AppCompatImageButton btnSubmit = rootView.findViewById(R.id.btnSubmit);
		UIUtils.setAppColor(btnSubmit);
		btnSubmit.setOnClickListener(v1 -> saveChanges());
		SectionHandler.NewsSection myHomeSection = SectionHandler.findSectionByType(17);
		AppCompatTextView tvSectionName = rootView.findViewById(R.id.tvSectionName);
		tvSectionName.setText("Customize "+myHomeSection.mLabel);
		recyclerView = rootView.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		recyclerView.setHasFixedSize(true);
		// The fragment is passed twice because it implements both OnStartDragListener and
		// OnResetListener, so it receives drag starts and reset changes from the adapter.
		editPageAdapter = new MyHomeEditPageAdapter(this, this);
		recyclerView.setAdapter(editPageAdapter);
		// Drag handling is delegated to SectionReorderCallback acting on the adapter. Drags are
		// started through onStartDrag.
		itemTouchHelper = new ItemTouchHelper(new SectionReorderCallback(editPageAdapter));
		itemTouchHelper.attachToRecyclerView(recyclerView);
		// Both analytics events fire each time the view is created.
		FBAnalytics.logEvent(new FBAnalytics.EventBuilder("MyHome").add("item_name", "Edit").build());
		WhizGoogleAnalytics.logEvent("MyHome", "Edit", null);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		setPageSize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setPageSize();
	}
	/**
	 * Called from onResume and onConfigurationChanged, so the window size is applied again after
	 * each rotation or resize. Phones use MATCH_PARENT in both directions, and other devices use
	 * the dialogWidth and dialogHeight dimensions.
	 */
	private void setPageSize(){
		int width = 0, height = 0;
		if (MFApp.isPhone()) {
			width = ViewGroup.LayoutParams.MATCH_PARENT;
			height = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			width = getResources().getDimensionPixelSize(R.dimen.dialogWidth);
			height = getResources().getDimensionPixelSize(R.dimen.dialogHeight);
		}
		getDialog().getWindow().setLayout(width, height);
	}
	/**
	 * The listener is optional, and every notification checks it for null first.
	 */
	public void setOnSectionChangedListener(MyHomeOnSectionChangedListener onSectionChangedListener){
		this.onHomeSectionChangedListener = onSectionChangedListener;
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		itemTouchHelper.startDrag(viewHolder);
	}

	@Override
	public void onResetFlagChanged(boolean isResetTriggered) {
		isResetButtonPressed = isResetTriggered;
	}
}
