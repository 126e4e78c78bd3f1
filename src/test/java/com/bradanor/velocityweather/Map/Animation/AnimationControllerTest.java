/*
 * Runs AnimationController against Robolectric's paused main looper, so frame callbacks run only
 * when the test advances the clock. The controller reads its frame lists from the animations list
 * through the lambda given in setUp. Recorder writes lifecycle and loading events into events, and
 * each shown frame's time and minute offset into shown and progress. The tests cover merging
 * frames for preparation, stepping and looping playback, pause and resume, stopping, seeking by
 * minutes, and the empty case.
 */
package com.bradanor.velocityweather.Map.Animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * In paused looper mode, posted and delayed tasks wait until advance idles the main looper for a
 * set time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AnimationControllerTest {
    private static final ZonedDateTime T0 = ZonedDateTime.parse("2026-12-17T12:00:00Z");

    /**
     * Read by the controller through the lambda, so changes made to this list inside a test are
     * seen on the next call.
     */
    private final List<Animation> animations = new ArrayList<>();
    private final List<ZonedDateTime> shown = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private AnimationController controller;

    private static ZonedDateTime t(int minutes) {
        return T0.plusMinutes(minutes);
    }

    private class Recorder implements AnimationControllerListener {
        public void onAnimationPrepare(AnimationController c) { events.add("prepare"); }
        public void onAnimationStart(AnimationController c) { events.add("start"); }
        public void onAnimationStop(AnimationController c) { events.add("stop"); }
        /**
         * minutes is the shown frame's offset from the start date, for example 20 for t(20).
         */
        public void onAnimationProgressChanged(AnimationController c, ZonedDateTime date, int minutes) {
            shown.add(date);
            progress.add(minutes);
        }
        public void onAnimationLoadingStart(AnimationController c) { events.add("loading"); }
        public void onAnimationLoadingProgressChanged(AnimationController c, int pending, int total) { events.add(pending + "/" + total); }
        public void onAnimationLoadingFinish(AnimationController c) { events.add("loaded"); }
    }

    @Before
    public void setUp() {
        // Two layers whose frames interleave; the union is 0, 10, 20, 30, 40 minutes, "now" at 30.
        animations.add(new Animation(Arrays.asList(t(20), t(0), t(40)), t(30)));
        // The nows are t(30) and t(20); preparation is expected to pick t(30), the later one.
        animations.add(new Animation(Arrays.asList(t(10), t(30)), t(20)));
        controller = new AnimationController(c -> animations, new Recorder());
        // Each frame is shown for 100 ms of looper time.
        controller.dwellPeriod = 100;
    }

    private void advance(long ms) {
        // Runs every main-looper task that falls due within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void preparingJoinsTheFramesOfAllAnimationsAndReportsLoading() {
        controller.prepareAnimation();

        assertEquals(t(0), controller.getStartDate());
        assertEquals(t(40), controller.getEndDate());
        assertEquals("the latest now of the animations", t(30), controller.getNowDate());
        // Loading progress is reported as pending out of total animations: 1/2, then 0/2 once both
        // are loaded.
        assertEquals(Arrays.asList("prepare", "loading", "1/2", "0/2", "loaded"), events);
    }

    @Test
    public void playingStepsThroughTheFramesHoldsTheLastOneAndStartsOver() {
        // A step of 2 shows every second frame of the joined list 0, 10, 20, 30, 40, which is 0,
        // 20, 40.
        controller.animationStep = 2;
        controller.startAnimation();
        assertEquals(AnimationController.PLAYING, controller.getAnimationState());

        // The first frame is posted with no delay, so idling for 0 ms shows t(0).
        advance(0);
        advance(100);
        advance(100);
        assertEquals(Arrays.asList(t(0), t(20), t(40)), shown);
        assertEquals(Arrays.asList(0, 20, 40), progress);

        // t(40) appeared at 200 ms; 299 ms later no new frame has come, and the loop back to t(0)
        // comes exactly 300 ms after it, three dwell periods.
        advance(299);
        assertEquals("the last frame is held three periods", 3, shown.size());
        advance(1);
        assertEquals(t(0), shown.get(3));

        // Paused on t(0); a further second of looper time shows nothing new.
        controller.pauseAnimation();
        advance(1000);
        assertEquals(4, shown.size());
        assertEquals(AnimationController.PAUSED, controller.getAnimationState());

        controller.startAnimation();
        advance(0);
        // Resuming continues with the next stepped frame after t(0), which is t(20), not from the
        // start.
        assertEquals("playing on from where it paused", t(20), shown.get(4));
    }

    @Test
    public void stoppingShowsNowAndProgressPicksTheFrameAtOrBeforeTheTime() {
        controller.startAnimation();
        // With the default step, frames t(0) and t(10) are shown by 150 ms before the stop.
        advance(150);
        controller.stopAnimation();

        assertEquals(AnimationController.STOPPED, controller.getAnimationState());
        // Stopping shows the now date, t(30), as the last frame.
        assertEquals(t(30), shown.get(shown.size() - 1));
        assertTrue(events.contains("stop"));
        int frames = shown.size();
        advance(1000);
        assertEquals("no frames after stopping", frames, shown.size());

        controller.setAnimationProgress(29);
        // The frames are 0, 10, 20, 30 and 40 minutes, so 29 minutes selects 20, the latest frame
        // at or before it.
        assertEquals(t(20), shown.get(shown.size() - 1));
        controller.setAnimationProgress(-5);
        assertEquals("before the first frame: the first", t(0), shown.get(shown.size() - 1));
        assertEquals(AnimationController.STOPPED, controller.getAnimationState());
    }

    @Test
    public void withoutAnimationsNothingPlays() {
        // The lambda returns this same list, so clearing it leaves the controller with no
        // animations to play.
        animations.clear();
        controller.startAnimation();
        controller.setAnimationProgress(10);

        assertEquals(AnimationController.STOPPED, controller.getAnimationState());
        assertTrue(shown.isEmpty());
        assertFalse(events.contains("start"));
    }
}
