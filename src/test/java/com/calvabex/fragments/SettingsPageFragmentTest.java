/*
 * Tests SettingsPageFragment in a bare activity whose only view is the list container, so no feed
 * or server is involved. open() adds the page there with a tab type and openSettings set to false,
 * then idles the main looper so the page and its tab get created. The tests look up the tab in
 * fragment_container through the activity's fragment manager, read the page title, and count the
 * host's closed-menu callbacks.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calvabex.database.AppContextRule;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.Constants;
import com.calvabex.utils.MFApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsPageFragmentTest {

    /** The main screen's part: a list container and the closed-menu callback. */
    public static class Host extends FragmentActivity implements SettingsPageFragment.OnSettingsMenuClosedListener {
        /**
         * Number of times onSettingsMenuClosed was called.
         */
        int closed = 0;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // The page is added into this id; without a view carrying it, the add transaction has
            // no container.
            container.setId(R.id.sfListFragmentContainer);
            setContentView(container);
        }

        @Override
        public void onSettingsMenuClosed() {
            closed++;
        }
    }

    @Rule
    public AppContextRule appContext = new AppContextRule();

    private Host host;
    private FragmentManager fm;

    @Before
    public void setUp() {
        AppConfig.init(MFApp.getContext());
        host = Robolectric.buildActivity(Host.class).setup().get();
        fm = host.getSupportFragmentManager();
    }

    /**
     * commit() is asynchronous, so the looper is idled before the page is returned and its view
     * read.
     */
    private SettingsPageFragment open(String tabType) {
        Bundle args = new Bundle();
        args.putBoolean("openSettings", false);
        args.putString("type", tabType);
        SettingsPageFragment page = new SettingsPageFragment();
        page.setArguments(args);
        fm.beginTransaction().add(R.id.sfListFragmentContainer, page, SettingsPageFragment.TAG).commit();
        ShadowLooper.idleMainLooper();
        return page;
    }

    private String title(SettingsPageFragment page) {
        return ((TextView) page.getView().findViewById(R.id.fragmentTitle)).getText().toString();
    }

    @Test
    public void eachTabTypeShowsItsFragmentAndASwitchClosesTheOpenSubpage() {
        SettingsPageFragment page = open(Constants.TAB_TYPE_SAVED);
        // Looked up in the activity's own fragment manager, so the tab is expected there and not
        // in the page's child manager.
        assertTrue(fm.findFragmentById(R.id.fragment_container) instanceof SavedStoryFragment);
        assertEquals(host.getString(R.string.menu_saved), title(page));

        // A plain fragment under the privacy page's tag plays an open privacy subpage; commitNow
        // puts it in place before the switch.
        fm.beginTransaction().add(R.id.sfListFragmentContainer, new Fragment(R.layout.more_fragment), PrivacySettingsFragment.TAG).commitNow();
        // The switch must change the shown tab, the title and the tab type, and must also remove
        // that subpage.
        page.showTab(Constants.TAB_TYPE_SEARCH);
        ShadowLooper.idleMainLooper();
        assertTrue(fm.findFragmentById(R.id.fragment_container) instanceof SearchFragment);
        assertEquals(Constants.TAB_TYPE_SEARCH, page.getTabType());
        assertEquals(host.getString(R.string.menu_search), title(page));
        assertNull("the privacy subpage left open on the old tab is removed", fm.findFragmentByTag(PrivacySettingsFragment.TAG));
    }

    @Test
    public void closingRemovesThePageAndItsTabAndTellsTheHostOnce() {
        open(Constants.TAB_TYPE_SAVED);

        // Closing goes through the static call with the activity, not through the page instance.
        SettingsPageFragment.closeSettingsPageFragment(host);
        assertNull(fm.findFragmentByTag(SettingsPageFragment.TAG));
        assertNull(fm.findFragmentById(R.id.fragment_container));
        // Exactly one callback per close.
        assertEquals(1, host.closed);
    }
}
