package com.calvabex.presenter;

/**
 * Host told when a section's content is shown.
 */
public interface OnContentDisplayedListener {
    void onSectionContentDisplayed(boolean displayed);
}
