/*
 * Opens Settings then Notifications on the sample feed and sends a raw down and up touch to the
 * centre of a checkbox from the Settings page below. The checkbox must stay unchecked, which shows
 * that the Notifications page took the touch.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.calvabex.mflib_common.R;
import com.calvabex.start.Host;
import com.calvabex.start.HostApp;
import com.calvabex.start.JobSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Path;

/** Settings' Notifications page covers the Settings rows: a tap on it does not reach the row beneath. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class NotificationSettingsFragmentTest {

    @Test
    public void aTapOnTheNotificationsPageStaysOnIt() throws Exception {
        // The sample feed path is relative to the directory the tests run from.
        Activity front = JobSteps.fromStart(Path.of("samples/feed"), 300, "Settings", "Notifications");
        CheckBox autoPlay = front.findViewById(R.id.chkAutoPlayVdo);
        int[] at = new int[2];
        autoPlay.getLocationInWindow(at);
        // Centre of the checkbox in window coordinates, for example at (0, 100) with size 40×40 it
        // is (20, 120).
        float x = at[0] + autoPlay.getWidth() / 2f;
        float y = at[1] + autoPlay.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View screen = front.getWindow().getDecorView();
        // Sending to the decor view runs the touch through the whole view tree, so whichever view
        // is on top at that point receives it.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.run(300);
        // Unchanged means the tap never reached the checkbox.
        assertFalse(autoPlay.isChecked());
    }
}
