package com.calvabex.myhome_section;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calvabex.adapter.MyHomeEditPageAdapter;

/**
 * Drag and swipe rules of the My Home edit page. Section rows are moved up and down by their drag
 * handle (not by a long press); a chosen section is swiped to the start to take it off My Home,
 * another to the end to add it. Headers neither move nor swipe. The list itself changes in the
 * adapter (OnSectionDragDropListener), which may refuse a move.
 */
public class SectionReorderCallback extends ItemTouchHelper.Callback {

    public interface OnSectionDragDropListener {
        boolean onRowMoved(int fromPosition, int toPosition);

        boolean isRowSelected(int position);

        void onRowSwiped(int position);

        void onRowSelected(RecyclerView.ViewHolder holder);

        void onRowCleard(RecyclerView.ViewHolder holder);
    }

    private final OnSectionDragDropListener mListener;

    public SectionReorderCallback(OnSectionDragDropListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getBindingAdapterPosition();
        if (!(viewHolder instanceof MyHomeEditPageAdapter.SectionViewHolder) || position == RecyclerView.NO_POSITION) {
            return 0;
        }
        int swipeFlags = mListener.isRowSelected(position) ? ItemTouchHelper.START : ItemTouchHelper.END;
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return mListener.onRowMoved(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        mListener.onRowSwiped(viewHolder.getBindingAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            mListener.onRowSelected(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        mListener.onRowCleard(viewHolder);
    }
}
