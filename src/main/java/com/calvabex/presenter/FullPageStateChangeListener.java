package com.calvabex.presenter;

import android.view.View;

/**
 * Host of the video strip: shows the player full screen and gives it back.
 */
public interface FullPageStateChangeListener {
    void enterFullScreen(View playerView);

    /**
     * Returns the player view that was shown full screen.
     */
    View exitFullScreen();
}
