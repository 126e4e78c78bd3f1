/*
 * Checks the monthly free-view meter for paid stories through the PaymeterModel singleton, with
 * the configuration read into AppConfig before each test. openPaidStory replays one story view: it
 * checks whether the meter applies and whether free views remain, and counts a free view only when
 * shallShowPaymeter returns false. The configured counts mark the views at which the meter shows,
 * and the highest count ends the free views. Storing an earlier month restarts the count.
 */
package com.calvabex.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvabex.database.AppContextRule;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.UserPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymeterModelTest {

    @Rule
    public AppContextRule appContext = new AppContextRule();

    /**
     * AppConfig is initialised before each test, so each setConfig reads into a prepared
     * configuration.
     */
    @Before
    public void setUp() throws Exception {
        AppConfig.init(MFApp.getContext());
    }

    private void setConfig(String config) throws Exception {
        // Reads the given JSON into AppConfig, replacing the meter settings that PaymeterModel
        // reads.
        AppConfig.readFromJson(MFApp.getContext(), new JSONObject(config));
    }

    /** One view the way StoryViewActivity counts it; true when the reader may read it. */
    private boolean openPaidStory() {
        // The same singleton is used on every call, so its free-view count carries over from one
        // call to the next within a test.
        PaymeterModel meter = PaymeterModel.getInstance();
        if (!meter.canUsePaymeter()) return false;
        if (meter.canUseFreeContent()) {
            // A free view is counted here only when shallShowPaymeter returns false.
            if (!meter.shallShowPaymeter()) meter.incrementFreeContentUsedCount();
            return true;
        }
        // A blocked view still calls shallShowPaymeter, though its answer does not change the
        // result.
        meter.shallShowPaymeter();
        return false;
    }

    @Test
    public void meterCountsEveryFreeViewAndBlocksOnceTheMonthlyAllowanceIsUsed() throws Exception {
        // The counts sit in an array under a paymeter_config key nested inside another; here they
        // are 2 and 3.
        setConfig("{\"paymeter_config\": {\"paymeter_config\": [{\"count\": 2}, {\"count\": 3}]}}");

        assertTrue(openPaidStory());
        assertTrue(openPaidStory());   // the meter shows at view 2, and the view is counted
        assertTrue(openPaidStory());   // and at view 3, the last free one
        // After three views, no free content remains and the meter shows.
        assertFalse(PaymeterModel.getInstance().canUseFreeContent());
        assertTrue(PaymeterModel.getInstance().shallShowPaymeter());
        assertFalse(openPaidStory());
        assertFalse(openPaidStory());
    }

    @Test
    public void meterShowsOnlyAtTheConfiguredCountsWhileViewsRemain() throws Exception {
        // With one count of 3, the meter does not show while the count is zero.
        setConfig("{\"paymeter_config\": {\"paymeter_config\": [{\"count\": 3}]}}");

        assertFalse(PaymeterModel.getInstance().shallShowPaymeter());
        PaymeterModel.getInstance().incrementFreeContentUsedCount();
        PaymeterModel.getInstance().incrementFreeContentUsedCount();
        assertTrue(PaymeterModel.getInstance().shallShowPaymeter());
        // After two counted views the meter shows and free content is already over.
        assertFalse(PaymeterModel.getInstance().canUseFreeContent());
    }

    @Test
    public void countStartsAgainInANewMonth() throws Exception {
        setConfig("{\"paymeter_config\": {\"paymeter_config\": [{\"count\": 1}]}}");
        assertTrue(openPaidStory());
        assertFalse(openPaidStory());

        // The previous month on Calendar's 0-11 scale: in January (0), (0 + 11) % 12 = 11,
        // December; in May (4), it is 3.
        int lastMonth = (Calendar.getInstance().get(Calendar.MONTH) + 11) % 12;
        // A stored month that differs from the current one restarts the free-view count, so the
        // next view is free again.
        UserPrefs.setLastFreeStoryViewedInMonth(lastMonth);

        assertTrue(openPaidStory());
    }

    @Test
    public void withoutAPayMeterConfigThereAreNoFreeViews() throws Exception {
        // With no paymeter_config key there is no meter, and so no free views.
        setConfig("{\"paper_name\": \"Daily\"}");
        assertFalse(PaymeterModel.getInstance().canUsePaymeter());
        assertFalse(PaymeterModel.getInstance().canUseFreeContent());
        assertFalse(openPaidStory());

        // A paymeter_config value that is a plain string, not JSON, also leaves the meter off.
        setConfig("{\"paymeter_config\": \"not json\"}");
        assertFalse(PaymeterModel.getInstance().canUsePaymeter());
    }
}
