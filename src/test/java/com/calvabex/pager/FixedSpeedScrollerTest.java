/*
 * Checks that FixedSpeedScroller gives every scroll a duration of 300 ms, both when the caller
 * passes a duration and when it does not.
 */
package com.calvabex.pager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FixedSpeedScrollerTest {

    @Test
    public void everyScrollLastsThreeHundredMillisecondsWhateverTheCallerAsks() {
        FixedSpeedScroller scroller = new FixedSpeedScroller(RuntimeEnvironment.getApplication());
        // A requested duration of 2000 is replaced by 300.
        scroller.startScroll(0, 0, 500, 0, 2000);
        assertEquals(300, scroller.getDuration());
        // The overload without a duration also ends up at 300.
        scroller.startScroll(0, 0, 500, 0);
        assertEquals(300, scroller.getDuration());
    }
}
