/*
 * Drives drag-to-reorder for a list. A long press starts a drag in any direction, and each step
 * over another row is reported to the move listener. Rows that implement the touch holder
 * interface are told when the drag starts and when their view is released.
 */
package com.nortafen.post.editor;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchCallback extends ItemTouchHelper.Callback
{

    private final ItemMoveListener moveListener;

    public ItemTouchCallback(ItemMoveListener listener)
    {
        moveListener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled()
    {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled()
    {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only drag directions are set and the swipe part of the flags is empty, so rows can be
        // dragged but not swiped away.
        return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // 通知adapter 发生移动
        moveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells the helper the move took place, whatever the listener returned.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
    {
        // The idle state also arrives when a drag ends, so only a real selection reaches
        // onItemSelected.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE)
        {
            if (viewHolder instanceof ItemTouchViewHolder)
            {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {

        super.clearView(recyclerView, viewHolder);
        // Alpha is put back to fully opaque after the base class resets the view.
        viewHolder.itemView.setAlpha(1.0f);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemCleared();
        }
    }
}
