package com.nortafen.post.editor;

import android.support.v7.widget.RecyclerView;

/**
 * Reports drag moves to an ItemMoveListener and calls ItemTouchViewHolder hooks for holders that
 * implement it.
 */
public class ItemTouchCallback extends android.support.v7.widget.a.a.a_2
{

    private final ItemMoveListener moveListener;

    public ItemTouchCallback(ItemMoveListener listener)
    {
        moveListener = listener;
    }

    @Override
    public boolean a()
    {
        return true;
    }

    @Override
    public boolean b()
    {
        return true;
    }

    @Override
    public int a(RecyclerView recyclerView, RecyclerView.t viewHolder) {
        return b(2, 51);
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.t source, RecyclerView.t target) {
        // 通知adapter 发生移动
        moveListener.onItemMove(source.e(), target.e());
        return true;
    }

    @Override
    public void a(RecyclerView.t viewHolder, int direction)
    {

    }

    @Override
    public void b(RecyclerView.t viewHolder, int actionState)
    {
        if (actionState != 0)
        {
            // PostItemHolder does not implement this interface, so its holders never get these
            // calls.
            if (viewHolder instanceof ItemTouchViewHolder)
            {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.b(viewHolder, actionState);
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.t viewHolder)
    {

        super.c(recyclerView, viewHolder);
        // Opacity is set back to full after the base call.
        viewHolder.a_3.setAlpha(1.0f);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemCleared();
        }
    }
}
