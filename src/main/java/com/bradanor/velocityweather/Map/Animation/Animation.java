package com.bradanor.velocityweather.Map.Animation;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The frames of one animated map layer: the times it has data for, in ascending order, and the
 * time that counts as "now" for it. The layer shows a frame in onShowFrame.
 */
public class Animation {
    private final List<ZonedDateTime> frameTimes;
    private final ZonedDateTime nowDate;

    public Animation(List<ZonedDateTime> frameTimes, ZonedDateTime nowDate) {
        List<ZonedDateTime> sorted = new ArrayList<>(frameTimes);
        Collections.sort(sorted);
        this.frameTimes = Collections.unmodifiableList(sorted);
        this.nowDate = nowDate;
    }

    public List<ZonedDateTime> getFrameTimes() {
        return frameTimes;
    }

    public ZonedDateTime getNowDate() {
        return nowDate;
    }

    /**
     * Shows this animation's last frame at or before the time, or its first frame when the time
     * is earlier than all of them.
     */
    public void showTime(ZonedDateTime time) {
        if (frameTimes.isEmpty()) {
            return;
        }
        ZonedDateTime frame = frameTimes.get(0);
        for (ZonedDateTime t : frameTimes) {
            if (t.isAfter(time)) {
                break;
            }
            frame = t;
        }
        onShowFrame(frame);
    }

    protected void onShowFrame(ZonedDateTime frameTime) {
    }

    /**
     * Loads what the frames need before playing.
     */
    protected void onPrepare() {
    }

    /**
     * The visible map area changed.
     */
    protected void onBoundsChanged() {
    }
}
