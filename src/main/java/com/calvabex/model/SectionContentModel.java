package com.calvabex.model;

import com.calvabex.database.ContentTable;
import com.calvabex.utils.SectionHandler;

import java.util.ArrayList;

/**
 * Holds the section that the section front shows and the content list loaded for it, so that
 * the fragments, adapters and the activity read the same list.
 */
public class SectionContentModel {

    private static SectionContentModel sectionContentModel;
    private SectionHandler.NewsSection section;
    private ArrayList<ContentTable.ContentItem> mContentList;
    private long lastUpdated;

    private SectionContentModel() {
    }

    public static SectionContentModel getInstance() {
        if (sectionContentModel == null) {
            sectionContentModel = new SectionContentModel();
        }
        return sectionContentModel;
    }

    /**
     * A null list means the content of this section is not loaded (yet).
     */
    public void setData(SectionHandler.NewsSection section, ArrayList<ContentTable.ContentItem> contentList, long lastUpdated) {
        this.section = section;
        this.mContentList = contentList;
        this.lastUpdated = lastUpdated;
    }

    public SectionHandler.NewsSection getSection() {
        return section;
    }

    public ArrayList<ContentTable.ContentItem> getContentList() {
        return mContentList;
    }

    /**
     * Drops the section and its content; the next getInstance starts empty.
     */
    public void destroy() {
        section = null;
        mContentList = null;
        sectionContentModel = null;
    }
}
