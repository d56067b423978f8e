/*
 * Hooks a row implements to react when a drag starts and ends.
 */
package com.nortafen.post.editor;

public interface ItemTouchViewHolder
{

    void onItemSelected();
    void onItemCleared();
}
