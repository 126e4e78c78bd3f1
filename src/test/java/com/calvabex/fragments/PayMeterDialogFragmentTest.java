/*
 * Checks the pay-meter dialog against a meter config of two entries: one at a count of 2 with its
 * own message, and a last one at 3 without a message. Each test stores a free-view count and
 * confirms through PaymeterModel that the meter applies. It then shows the dialog in a plain
 * FragmentActivity, clicks a button and idles the main looper so the dismissal runs. Only after
 * that are the fragment manager and the two listener counters checked.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calvabex.database.AppContextRule;
import com.calvabex.mflib_common.R;
import com.calvabex.model.PaymeterModel;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.UserPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayMeterDialogFragmentTest {

    @Rule
    public AppContextRule appContext = new AppContextRule();

    /**
     * Listener counters with one slot each; JUnit builds a new test instance per test, so both
     * start at zero in every test.
     */
    private final int[] login = {0};
    private final int[] dismissed = {0};
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // AppConfig is initialised before readFromJson loads the meter entries into it.
        AppConfig.init(MFApp.getContext());
        AppConfig.readFromJson(MFApp.getContext(), new JSONObject(
                "{\"paymeter_config\": {\"paymeter_config\": [{\"count\": 2, \"message\": \"Two of three read\"}, {\"count\": 3}]}}"));
        // Stamps the current month as the last free-view month before each test sets the view
        // count it relies on.
        UserPrefs.setLastFreeStoryViewedInMonth(Calendar.getInstance().get(Calendar.MONTH));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * showNow commits at once, so getView() is non-null as soon as this returns; the listener does
     * nothing but bump the counters.
     */
    private PayMeterDialogFragment show() {
        PayMeterDialogFragment dialog = new PayMeterDialogFragment().setEventListener(
                new PayMeterDialogFragment.OnPaymeterDialogEventListener() {
                    @Override
                    public void onLoginButtonClicked() {
                        login[0]++;
                    }

                    @Override
                    public void onPaymeterDismissed() {
                        dismissed[0]++;
                    }
                });
        dialog.showNow(activity.getSupportFragmentManager(), PayMeterDialogFragment.TAG);
        return dialog;
    }

    @Test
    public void onceTheFreeViewsAreUsedUpTheDialogOnlyClosesAndTheMeterStaysShut() {
        // A count of 3 equals the last entry's count, so every free view is used. The dialog can't
        // be cancelled, its second button reads as close, and the message is the used-up text
        // rather than an entry's message.
        UserPrefs.setFreeStoryViewedCount(3);
        assertTrue(PaymeterModel.getInstance().shallShowPaymeter());

        PayMeterDialogFragment dialog = show();
        assertFalse("back and outside touches must not pass the meter", dialog.isCancelable());
        Button second = dialog.getView().findViewById(R.id.cancel);
        assertEquals(activity.getString(R.string.paymeter_close), second.getText().toString());
        assertEquals("You have read all 3 free items for this month. Please login to view complete story.",
                ((TextView) dialog.getView().findViewById(R.id.message)).getText().toString());

        // The click alone doesn't remove the fragment; idling the main looper lets the dismissal
        // finish before the fragment is looked up by tag.
        second.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PayMeterDialogFragment.TAG));
        assertEquals(1, dismissed[0]);
        assertEquals(0, login[0]);
        assertEquals("closing the dialog does not give a view back", 3, UserPrefs.getFreeStoryViewedCount());
        assertFalse(PaymeterModel.getInstance().canUseFreeContent());
    }

    @Test
    public void whileFreeViewsRemainTheDialogShowsTheEntryMessageAndLoginIsNotADismissal() {
        // A count of 1 is below the last entry's 3, so the dialog stays cancelable and shows the
        // count-2 entry's message with a continue button.
        UserPrefs.setFreeStoryViewedCount(1);
        assertTrue("the second view hits the first meter entry", PaymeterModel.getInstance().shallShowPaymeter());

        PayMeterDialogFragment dialog = show();
        assertTrue(dialog.isCancelable());
        assertEquals("Two of three read", ((TextView) dialog.getView().findViewById(R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.paymeter_continue),
                ((Button) dialog.getView().findViewById(R.id.cancel)).getText().toString());

        // Login closes the dialog as well, but only the login callback may fire, not the dismissal
        // one.
        dialog.getView().findViewById(R.id.login).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, login[0]);
        assertEquals(0, dismissed[0]);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PayMeterDialogFragment.TAG));
    }
}
