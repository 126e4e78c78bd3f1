/*
 * Builds the four controls in code as one horizontal row and hands them to an AnimationBar, which
 * owns their listeners and text; callers reach that logic through getAnimationBar.
 */
package com.bradanor.velocityweather.UI.Animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The view of an AnimationBar: play/pause, slider, time and "Now" in one row.
 */
public class AnimationBarView extends LinearLayout {
    private final AnimationBar animationBar;

    public AnimationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button stateButton = new Button(context);
        SeekBar seekBar = new SeekBar(context);
        TextView dateText = new TextView(context);
        Button nowButton = new Button(context);
        nowButton.setText("Now");
        addView(stateButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // With zero width and weight 1, the slider takes whatever space the three wrap-content
        // views leave, so it shrinks instead of pushing the Now button out of the row.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(dateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(nowButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // This is created after the views are added; its constructor wires the click and slider
        // listeners and sets the state button's text to Play.
        animationBar = new AnimationBar(stateButton, seekBar, dateText, nowButton);
    }

    public AnimationBar getAnimationBar() {
        return animationBar;
    }
}
