/*
 * Tests the timeline section picker without a feed. setUp builds a two-entry menu in memory,
 * writes it into SectionHandler's private static mMainSectionList by reflection, stores "10" as
 * the chosen sections and 12345 as the last timeline update, and starts a host activity. Each test
 * shows the picker, taps grid rows, dismisses it and idles the looper. It then checks the stored
 * choice, the timestamp and the changes the host recorded.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calvabex.database.AppContextRule;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionHandler.NewsSection;
import com.calvabex.utils.UserPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimelineSettingsFragmentTest {

    public static class Host extends FragmentActivity implements TimelineSettingsFragment.OnTimelineSettingsChangedListener {
        /**
         * One entry per onTimelineSettingsChanged call, holding that call's sectionsChanged flag.
         */
        final List<Boolean> changes = new ArrayList<>();

        @Override
        public void onTimelineSettingsChanged(boolean sectionsChanged) {
            changes.add(sectionsChanged);
        }
    }

    @Rule
    public AppContextRule appContext = new AppContextRule();

    private Host host;

    private static NewsSection section(long id, int type, String label, String parentLabel) {
        NewsSection section = new NewsSection();
        section.mSectionId = id;
        section.mSectionType = type;
        section.mLabel = label;
        section.mParentLabel = parentLabel;
        return section;
    }

    @Before
    public void setUp() throws Exception {
        AppConfig.init(MFApp.getContext());
        // Menu: a list section, and a parent whose children are a list and a web page
        NewsSection news = section(10, SectionHandler.SectionType.LIST, "News", null);
        // The parent gets type 1 and two children, a list and a web page; only the list child is
        // expected in the grid.
        NewsSection sports = section(20, 1, "Sports", null);
        sports.mSubSectionList = new ArrayList<>();
        sports.mSubSectionList.add(section(21, SectionHandler.SectionType.LIST, "Football", "Sports"));
        sports.mSubSectionList.add(section(22, SectionHandler.SectionType.WEBKIT, "Scores", "Sports"));
        List<NewsSection> menu = new ArrayList<>();
        menu.add(news);
        menu.add(sports);
        // The field is static, so set() takes null as the target object.
        Field list = SectionHandler.class.getDeclaredField("mMainSectionList");
        list.setAccessible(true);
        list.set(null, menu);

        // Only News, id 10, starts as chosen.
        UserPrefs.setUserSections("10");
        // A nonzero stamp, so a reset to 0 can be seen.
        UserPrefs.setTimelineLastUpdated(12345L);
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private TimelineSettingsFragment open() {
        TimelineSettingsFragment picker = TimelineSettingsFragment.newInstance(800, 480, 56);
        picker.show(host.getSupportFragmentManager(), "timeline");
        // show() commits asynchronously; idling the looper makes getView() non-null.
        ShadowLooper.idleMainLooper();
        return picker;
    }

    private void tap(TimelineSettingsFragment picker, int position) {
        GridView grid = picker.getView().findViewById(R.id.sectionList);
        // Builds the row view from the adapter and passes the position as both the position and
        // the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void onlyListSectionsAreOfferedAndAChangedChoiceIsStoredAndReported() {
        TimelineSettingsFragment picker = open();
        GridView grid = picker.getView().findViewById(R.id.sectionList);
        assertEquals("News and Football; neither the parent nor the web page", 2, grid.getAdapter().getCount());

        // Row 1 is Football, id 21; with News already chosen the label counts 2, and the stored
        // choice becomes "10 21".
        tap(picker, 1);
        assertEquals("2 sections selected", ((TextView) picker.getView().findViewById(R.id.label2)).getText().toString());
        picker.dismiss();
        ShadowLooper.idleMainLooper();

        assertEquals("10 21", UserPrefs.getUserSections());
        assertEquals("the timeline is fetched again", 0L, UserPrefs.getTimelineLastUpdated());
        // One report, flagged as a change of sections.
        assertEquals(1, host.changes.size());
        assertTrue(host.changes.get(0));
    }

    @Test
    public void aChoiceToggledBackIsNoChange() {
        TimelineSettingsFragment picker = open();
        tap(picker, 0);
        // Tapping row 0 twice turns News off and on again, leaving "10". The timestamp therefore
        // keeps 12345 and no change is reported.
        tap(picker, 0);
        picker.dismiss();
        ShadowLooper.idleMainLooper();

        assertEquals("10", UserPrefs.getUserSections());
        assertEquals(12345L, UserPrefs.getTimelineLastUpdated());
        assertTrue(host.changes.isEmpty());
    }
}
