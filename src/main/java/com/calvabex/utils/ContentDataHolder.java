package com.calvabex.utils;

import com.calvabex.database.ContentTable.ContentItem;

import java.util.ArrayList;

/**
 * Hands the list of stories from a list screen to StoryViewActivity, which is too large for an
 * intent extra. The reader clears it when it closes.
 */
public class ContentDataHolder {

    private static final ContentDataHolder instance = new ContentDataHolder();

    private ArrayList<ContentItem> contentList;

    private ContentDataHolder() {
    }

    public static ContentDataHolder getInstance() {
        return instance;
    }

    public ArrayList<ContentItem> getContentList() {
        return contentList;
    }

    public void setContentList(ArrayList<ContentItem> contentList) {
        this.contentList = contentList;
    }
}
