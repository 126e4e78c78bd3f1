package com.calvabex.myhome_section;

import android.content.Context;
import android.content.res.Configuration;

import com.calvabex.utils.MFApp;

/**
 * How many cells of each kind stand side by side on My Home, for this device and orientation:
 * media (photo and video) cells, other story cells, child-section cells and the cells of the "more
 * sections" area (more of them when those show images). MyHomeFragment works the counts out on
 * attach and on rotation; the section model pads its lists to whole rows of them, and the grid's
 * span lookup and decorations size the cells by them.
 */
public class MyHomeColumnsHelper {

    private static MyHomeColumnsHelper instance;

    private int mediaItemColumnCount = 2;
    private int otherItemColumnCount = 1;
    private int childSectionColumnCount = 2;
    private boolean isTablet = false;
    private boolean isLandscape = false;
    private boolean showMoreSectionImages = false;

    private MyHomeColumnsHelper() {
    }

    public static synchronized MyHomeColumnsHelper getInstance() {
        if (instance == null) {
            instance = new MyHomeColumnsHelper();
        }
        return instance;
    }

    /**
     * Phone: 2 media, 1 story and 2 child-section cells a row. Tablet portrait: 3, 2, 3. Tablet
     * landscape: 4, 3, 4. These divide the grid's 6, 12 and 60 columns.
     */
    public void calculateColumnCount(Context context) {
        isTablet = !MFApp.isPhone();
        isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (!isTablet) {
            mediaItemColumnCount = 2;
            otherItemColumnCount = 1;
            childSectionColumnCount = 2;
        } else if (!isLandscape) {
            mediaItemColumnCount = 3;
            otherItemColumnCount = 2;
            childSectionColumnCount = 3;
        } else {
            mediaItemColumnCount = 4;
            otherItemColumnCount = 3;
            childSectionColumnCount = 4;
        }
    }

    public int getMediaItemColumnCount() {
        return mediaItemColumnCount;
    }

    public int getOtherItemColumnCount() {
        return otherItemColumnCount;
    }

    public int getChildSectionColumnCount() {
        return childSectionColumnCount;
    }

    /**
     * Sections of the "more" area: as many as child sections when they show images, else one
     * fewer (a plain list on phones).
     */
    public int getMoreSectionChildColumnCount() {
        return showMoreSectionImages ? childSectionColumnCount : Math.max(1, childSectionColumnCount - 1);
    }

    public void setShowMoreSectionImages(boolean showMoreSectionImages) {
        this.showMoreSectionImages = showMoreSectionImages;
    }
}
