/*
 * Exposes three LiveData values to the UI: the chosen section, a refreshing flag and a snapshot
 * that bundles a section, its items and the index of the last played video. updateSectionContent
 * posts a snapshot right away when a list is given. Without a list, it first downloads the items
 * on a one-off background thread. The refreshing flag is cleared after a download, or when a list
 * comes with a non-negative index.
 */
package com.calvabex.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calvabex.database.ContentTable;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SectionContentViewModel extends ViewModel {


	private final MutableLiveData<SectionContentModel> sectionContent = new MutableLiveData<>();
	private final MutableLiveData<SectionHandler.NewsSection> newsSection = new MutableLiveData<>();
	private final MutableLiveData<Boolean> isSectionRefreshing = new MutableLiveData<>();

	/**
	 * setValue must run on the main thread, while the other updates use postValue so they can come
	 * from background threads.
	 */
	public void setIsSectionRefreshing(boolean isRefreshing) {
		isSectionRefreshing.setValue(isRefreshing);
	}

	public LiveData<Boolean> isSectionRefreshing() {
		return isSectionRefreshing;
	}

	public void setNewsSection(SectionHandler.NewsSection section) {
		newsSection.setValue(section);
	}

	public LiveData<SectionHandler.NewsSection> getNewsSection() {
		return newsSection;
	}

	public void updateSectionContent(final SectionHandler.NewsSection mSection,
									 final ArrayList<ContentTable.ContentItem> sectionContent,
									 int lastVideoPlayedIndex) {
		// A null section is ignored and nothing is posted.
		if (mSection == null) return;

		// Without a given list, the content is downloaded on a background thread
		if (sectionContent == null) {
			// Each call creates its own executor; shutdown lets the queued task finish and then
			// ends the thread.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.execute(() -> {
				// A null download result is posted as is, and the refreshing flag is still
				// cleared.
				final ArrayList<ContentTable.ContentItem> listContent = NetworkHelper.getSectionContents(MFApp.getContext(), mSection, false);
				SectionContentViewModel.this.sectionContent.postValue(new
						SectionContentModel(mSection, listContent, lastVideoPlayedIndex));
				isSectionRefreshing.postValue(false);
			});
			executor.shutdown();
		} else {
			SectionContentViewModel.this.sectionContent.postValue(new
					SectionContentModel(mSection, sectionContent, lastVideoPlayedIndex));
			// A negative index such as -1 leaves the refreshing flag as it was.
			if (lastVideoPlayedIndex >= 0) {
				isSectionRefreshing.postValue(false);
			}
		}
	}

	public LiveData<SectionContentModel> observeSectionContent() {
		return sectionContent;
	}

	/**
	 * As a non-static inner class, each snapshot keeps a reference to the ViewModel that created
	 * it.
	 */
	public class SectionContentModel {

		public SectionHandler.NewsSection section;
		public ArrayList<ContentTable.ContentItem> contentList;
		public int lastVideoPlayedIndex;

		public SectionContentModel(SectionHandler.NewsSection section, ArrayList<ContentTable.ContentItem> contentList,
								   int lastVideoPlayedIndex) {
			this.section = section;
			this.contentList = contentList;
			this.lastVideoPlayedIndex = lastVideoPlayedIndex;
		}
	}
}
