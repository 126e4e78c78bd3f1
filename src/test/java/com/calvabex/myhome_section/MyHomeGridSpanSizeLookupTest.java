/*
 * Checks how many grid columns each My Home row type spans, on a phone and on a tablet in both
 * orientations. The static isPhone flag is set by reflection and the device orientation through
 * Robolectric qualifiers. spans then recomputes the column helper and asks a new
 * MyHomeGridSpanSizeLookup for the span of every row in ROWS. Cells that share a row split the
 * column count, and the other rows take it whole.
 */
package com.calvabex.myhome_section;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calvabex.adapter.MyHomeSectionAdapter.RowType;
import com.calvabex.utils.MFApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyHomeGridSpanSizeLookupTest {

    /**
     * Position i in the adapter has row type ROWS[i], so each span array lines up with this order.
     */
    private static final int[] ROWS = {RowType.SECTION_HEADER, RowType.FEATURE_STORY, RowType.SMALL_STORY,
            RowType.MEDIA_ITEM, RowType.NATIVE_AD_CELL_PHOTO, RowType.CHILD_SECTION, RowType.MORE_SECTION_CHILD, RowType.WEATHER};

    /**
     * isPhone is a private static field of MFApp, so it is set by reflection with a null target.
     */
    private static void setPhone(boolean phone) throws Exception {
        Field isPhone = MFApp.class.getDeclaredField("isPhone");
        isPhone.setAccessible(true);
        isPhone.set(null, phone);
    }

    private static int[] spans(boolean phone, boolean grid, int columns) {
        // The helper's column count is recomputed from the current qualifiers before every lookup.
        MyHomeColumnsHelper.getInstance().calculateColumnCount(RuntimeEnvironment.getApplication());
        MyHomeGridSpanSizeLookup lookup = new MyHomeGridSpanSizeLookup(position -> ROWS[position], phone, grid, columns);
        int[] spans = new int[ROWS.length];
        for (int i = 0; i < ROWS.length; i++) {
            spans[i] = lookup.getSpanSize(i);
        }
        return spans;
    }

    @Test
    public void cellsThatShareARowSplitTheGridAndOtherRowsTakeItWhole() throws Exception {
        setPhone(true);
        MyHomeColumnsHelper.getInstance().setShowMoreSectionImages(false);
        // phone, 6 columns: two media or child cells a row, stories and "more" sections one a row
        assertEquals("[6, 6, 6, 3, 3, 3, 6, 6]", java.util.Arrays.toString(spans(true, false, 6)));

        setPhone(false);
        // With showMoreSectionImages on, "more" cells split the row like child cells.
        RuntimeEnvironment.setQualifiers("+land");
        MyHomeColumnsHelper.getInstance().setShowMoreSectionImages(true);
        // tablet landscape, 60 columns: 4 media, 3 stories, 4 child and 4 "more" cells a row
        assertEquals("[60, 60, 20, 15, 15, 15, 15, 60]", java.util.Arrays.toString(spans(false, true, 60)));

        RuntimeEnvironment.setQualifiers("+port");
        // tablet portrait, 12 columns: the feature story is one of the row's two story cells
        assertEquals("[12, 6, 6, 4, 4, 4, 4, 12]", java.util.Arrays.toString(spans(false, false, 12)));
    }
}
