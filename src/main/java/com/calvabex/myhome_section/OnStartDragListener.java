package com.calvabex.myhome_section;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when the user touches a row's drag handle on the My Home edit page, so that the row's drag
 * starts.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
