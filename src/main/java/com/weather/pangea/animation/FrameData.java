package com.weather.pangea.animation;

/**
 * One frame of a time animation: the time it shows.
 */
public class FrameData {

    private final long time;

    public FrameData(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "FrameData{time=" + time + '}';
    }
}
