package com.weather.pangea.render;

/**
 * An interface implemented by renderers that animate.
 */
public interface AnimatingRenderer extends Renderer {

    /**
     * Gets the tile time that the renderer is currently displaying. This is different from getDisplayTime, because
     * animating renderers should return the *current tile time* not any fractional, exact or interpolated cursor time.
     *
     * @return the current time in milliseconds since the unix epoch
     */
    long getCurrentTime();

    /**
     * Get the current display time. This is a floating point representation of the current time, where the integer
     * value of the time is equal to getCurrentTime(), and any fractional value gives hints to getCurrentTime() about
     * when the user has scrolled or dragged the cursor within the animation period and is about to get to the next
     * tile. For gregarious renderers this value will probably be less useful or even completely equal to getCurrentTime,
     * so it's best not to rely too much on the value of this value being different to getCurrentTime.
     *
     * @return the current time in milliseconds since the unix epoch
     */
    long getDisplayTime();

    /**
     * Sets the current time of the frames that the {@link AnimatingRenderer} should display. A renderer can set {@code
     * exactTime} to something different from {@code tileTime} when it needs to display something at an exact timestamp
     * that is not one of its tile timestamps. This is useful for Gregarious tile systems where hard boundaries of tile
     * availably don't need to exist.
     *
     * @param tileTime - the number of milliseconds since Epoch of the frame this layer should display
     * @param exactTime the number of milliseconds since Epoch which is the exact time that should be displayed
     */
    void setCurrentTime(long tileTime, long exactTime);

    /**
     * Removes everything that this renderer holds from the given time from the UI.
     *
     * @param time the time associated with the objects to remove (in milliseconds since the unix epoch)
     */
    void removeTime(long time);
}
