package com.calvabex.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Backgrounds built in code for list cards and buttons.
 */
public class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * A filled rectangle whose corners can be rounded one by one.
     */
    public static class RectDrawable extends GradientDrawable {

        public RectDrawable(int color) {
            setShape(RECTANGLE);
            setColor(color);
        }

        /**
         * Corner radii in pixels: top left, top right, bottom right, bottom left.
         */
        public RectDrawable setCorners(int topLeft, int topRight, int bottomRight, int bottomLeft) {
            setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                    bottomRight, bottomRight, bottomLeft, bottomLeft});
            return this;
        }
    }

    /**
     * A state list of plain colours.
     */
    public static class DrawableStateList extends StateListDrawable {

        /**
         * Shows color while the state attribute (e.g. android.R.attr.state_pressed) is on, or, with
         * stateValue false, while it is off.
         */
        public void addState(int stateAttr, int color, boolean stateValue) {
            addState(new int[]{stateValue ? stateAttr : -stateAttr}, new ColorDrawable(color));
        }
    }
}
